/*
 * Hosts the app's H5 single-page interface in a DSBridge web view and connects it to native
 * features: payment results, picture capture, share popups, upgrade downloads and runtime
 * permissions. On the first resume, LoadingActivity is started once. The web view is created in
 * initViews or, if the SDKs were not yet initialised, later in resume. loadPage then builds the
 * start URL from saved preferences plus the intent's stationId query parameter and shortItmeType
 * extra. Both values are read again in onNewIntent, where either one triggers a reload. Results
 * from other components arrive through Handlers (pictures, sharing) or interface callbacks
 * (payment, upgrade, EasyPermissions) and are passed on to listeners held by helper singletons.
 */
package com.jalrodex.yunkuaichong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import cmbapi.CMBApi;
import cmbapi.CMBEventHandler;
import cmbapi.CMBResponse;

import com.google.gson.Gson;
import com.jalrodex.yunkuaichong.activities.BaseActivity;
import com.jalrodex.yunkuaichong.activities.LoadingActivity;
import com.jalrodex.yunkuaichong.activities.WebPageActivity;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.model.bean.UpgradeReponse;
import com.jalrodex.yunkuaichong.network.upgrade.DownloadManagerUtil;
import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.jalrodex.yunkuaichong.pay.zhpay.ZhPayHelper;
import com.jalrodex.yunkuaichong.presenter.UpgradePresenter;
import com.jalrodex.yunkuaichong.tools.picture.PictureHelper;
import com.jalrodex.yunkuaichong.tools.picture.PictureResultListener;
import com.jalrodex.yunkuaichong.tools.picture.PictureTools;
import com.jalrodex.yunkuaichong.utils.DialogUtil;
import com.jalrodex.yunkuaichong.utils.OnUpgradeListener;
import com.jalrodex.yunkuaichong.utils.PermissionsHelper;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.utils.share.GlobalShareListener;
import com.jalrodex.yunkuaichong.utils.share.QQShareUtil;
import com.jalrodex.yunkuaichong.views.ALiteLoadingDialog;
import com.jalrodex.yunkuaichong.views.LoadFailedView;
import com.jalrodex.yunkuaichong.views.LoadingView;
import com.jalrodex.yunkuaichong.views.interfaces.IUpgradeView;
import com.jalrodex.yunkuaichong.wxapi.WeiXinAPIHelper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class MainActivity extends BaseActivity implements LoadFailedView.OnLoadFailedViewListener, IUpgradeView, CMBEventHandler, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    @BindView(R.id.fy_root)
    FrameLayout fyRoot;

    private LoadFailedView mFailedView;
    /**
     * Created lazily by initWebView and set to null in destroy. loadTestPage, onClickBack,
     * canGoBack and back2Foreground call it without a null check, so they expect it to exist
     * already.
     */
    private DWebView mWebView;
    private LinearLayout lyWebView;
    /**
     * Station id taken from the launching URI's stationId query parameter, or empty. A non-empty
     * value makes loadPage open the ElecListDetail route.
     */
    private String stationID;
    /**
     * Payment API handle, obtained only once the SDKs report initialised. Incoming intents and
     * activity results are passed to it so that it can call back onResp on this activity.
     */
    private CMBApi mApi;

    private boolean hasLoading = false;
    /**
     * Guards the one-time SDK-dependent setup shared by initViews and resume, so that it runs in
     * whichever of the two first sees isHasSdksInit return true.
     */
    private boolean hasInit = false;
    /**
     * Ensures LoadingActivity is launched only on the first resume and not on every return to the
     * foreground.
     */
    private boolean hasShowLoading = false;

    private LoadingView loadingView;
    private String mCurrentDelta = "";

    /**
     * Created on the main thread, so results posted by PictureHelper.getSuitableBitmap are handled
     * there. what 0 passes PictureHelper's current Base64 image to the listener, what 1 reports a
     * failure message, and other codes are ignored.
     */
    private Handler picHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mPictureResultListener != null) {
                        mPictureResultListener.onLoadPicSuccess(PictureHelper.getCurrentImageBase64Data());
                    }
                    break;
                case 1:
                    if (mPictureResultListener != null) {
                        mPictureResultListener.onLoadPicFailed("图片信息错误");
                    }


                    break;
            }
        }
    };


    /**
     * Set on each setupPicture call, so only the most recent requester receives the next picture
     * result.
     */
    private PictureResultListener mPictureResultListener;

    /**
     * Time of the last back press that showed the exit toast, used by onKeyDown's 2000 ms
     * double-press window.
     */
    private long exitTime = 0;
    /**
     * Shortcut type from the intent's shortItmeType extra, never null (empty when the extra is
     * absent). loadPage reacts to the values scan and nearby.
     */
    private String shortItmeType;


    @Override
    protected void initVariables() {
        // Registers this instance with the application singleton so other components can reach the
        // main activity.
        YkcApp.getInstance().setMainActivity(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Reset first so that a missing data string or an empty parameter leaves an empty,
        // non-null value for the later checks.
        stationID = "";
        Intent intent = getIntent();
        // For example, a data URI whose query is stationId=42 sets stationID to "42". A URI
        // without that parameter keeps it empty.
        if (intent.getDataString() != null) {
            Uri uri = Uri.parse(intent.getDataString());
            if (uri != null) {
                String stationId = uri.getQueryParameter("stationId");
                if (!Utils.isStringEmpty(stationId)) {
                    stationID = stationId;
                }
            }
        }

        // Binds the views, and builds the web view here only when the SDKs are already
        // initialised. Otherwise resume builds it later.
        initViews();

        // The web view is not created in this branch because initViews() has just done so when
        // this condition holds.
        if (!hasInit && YkcApp.getInstance().isHasSdksInit()) {
            hasInit = true;
            mApi = ZhPayHelper.instance().getApi(this);
            mApi.handleIntent(getIntent(), this);
            MobclickAgent.setSessionContinueMillis(1000L);
        }

        // A null extra becomes an empty string, so loadPage and onNewIntent can compare it and
        // call length() without a null check.
        shortItmeType = getIntent().getStringExtra("shortItmeType") == null ? "" : getIntent().getStringExtra("shortItmeType");
        Log.d("MainActivity initViews", getIntent().getStringExtra("shortItmeType") == null ? "null" : getIntent().getStringExtra("shortItmeType"));
        parseIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() in this method and in later resume calls
        // sees the new intent rather than the one that first launched the activity.
        setIntent(intent);
        // Hands the new intent to the payment API with this activity as its event handler, so a
        // payment result carried by the intent reaches onResp.
        if (YkcApp.getInstance().isHasSdksInit()) {
            mApi = ZhPayHelper.instance().getApi(this);
            mApi.handleIntent(getIntent(), this);
        }
        shortItmeType = getIntent().getStringExtra("shortItmeType") == null ? "" : getIntent().getStringExtra("shortItmeType");

        // Cleared again so that a stationId from an earlier intent is not reused when the new
        // intent has none.
        stationID = "";
        if (intent.getDataString() != null) {
            Uri uri = Uri.parse(intent.getDataString());
            if (uri != null) {
                String stationId = uri.getQueryParameter("stationId");
                if (!Utils.isStringEmpty(stationId)) {
                    stationID = stationId;
                }
            }
        }

        // Reloads only when the new intent carries a shortcut or a station, so a plain relaunch
        // keeps the current page. For example, an extra of nearby reloads at the #/StationPage
        // route.
        if (shortItmeType.length() > 0 || stationID.length() > 0) {
            loadPage();
        }
        parseIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void destroy() {
        // Detaches the web view from its container before destroying it, then drops the reference
        // so that a later loadPage would build a new one.
        if (mWebView != null) {
            lyWebView.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void setTitle(String title, String leftBtnTxt, String rightBtnTxt) {

    }

    @Override
    protected void pause() {
        // Paired with MobclickAgent.onResume in resume to close the analytics session for this
        // screen.
        MobclickAgent.onPause(this);
    }

    /**
     * true shows the initialising progress message, and false hides it.
     */
    public void showProgress(boolean yes) {
        if (!yes) {
            hideProgress();
        } else {
            showProgress("初始化中", false);
        }
    }

    public void hideLoadingView() {
        // Removes the LoadingView fragment if one is held. The transaction is committed even when
        // nothing was removed.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (loadingView != null) {
            transaction.remove(loadingView);
            this.loadingView = null;
        }
        transaction.commit();
    }

    @Override
    protected void resume() {

        if (!hasShowLoading) {
            hasShowLoading = true;
            // Starts the loading screen over this activity only on the first resume.
            showLoadding();
        }
        // Deferred setup for when the SDKs finished initialising after initViews ran. The web view
        // is created here and the analytics session-continue time is set to 1000 ms.
        if (!hasInit && YkcApp.getInstance().isHasSdksInit()) {
            hasInit = true;
            mApi = ZhPayHelper.instance().getApi(this);
            mApi.handleIntent(getIntent(), this);
            MobclickAgent.setSessionContinueMillis(1000L);
            initWebView();
        }
        Log.d("MainActivity", "return app " + getIntent().getAction());

        if (!hasLoadPage) {
            hasLoadPage = true;
        }
        // A share started from the popup sets isSharing. On returning to the app, the popup left
        // open is dismissed once and the flag is cleared.
        if (isSharing && mPopShare != null && mPopShare.isShowing()) {
            isSharing = false;
            mPopShare.dismiss();
        }
        // Analytics are resumed only after the SDKs are initialised.
        if (YkcApp.getInstance().isHasSdksInit()) {
            MobclickAgent.onResume(this);
        }


    }

    public void reloadPage() {
        loadPage();
    }

    private void showLoadding() {
        Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        startActivity(intent);
        // Zero transition animations make the loading screen appear over this activity without any
        // visible animation.
        overridePendingTransition(0, 0);
    }

    private void showLoadingView() {

    }


    private DownloadManagerUtil downloadManagerUtil;


    private View mViewShare;
    private PopupWindow mPopShare;
    private boolean hasLoadPage = false;
    private void initViews() {
        // The share popup is anchored to this view in popShareWindow.
        mViewShare = findViewById(R.id.view_share);
        mFailedView = (LoadFailedView) findViewById(R.id.view_load_failed);
        mFailedView.setListener(this);
        lyWebView = (LinearLayout) findViewById(R.id.layout_webview);
        if (YkcApp.getInstance().isHasSdksInit()) {
            initWebView();
        }
        // Opens a fixed test page in WebPageActivity, without closing this activity.
        findViewById(R.id.tv_go_duiwu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("title", "车队测试");
                bundle.putString("url", "http://203.0.113.35:8083/startup?ctpOrgId=4981&type=charge&uid=100000001&userPhone=13800000000&pNum=3201010000005303");

                jumpToPage(WebPageActivity.class, bundle, false);
            }
        });
    }

    /**
     * Last answer from the page's canH5GoBack handler, refreshed whenever a load reaches 100%. The
     * back key itself relies on canGoBack rather than this value.
     */
    private boolean canH5Back;

    private void initWebView() {
        // Idempotent: initViews, resume and loadPage can all call it, but only the first call
        // builds the view.
        if (mWebView != null) {
            return;
        }
        mWebView = new DWebView(this);
        lyWebView.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // File and content access stay on because url() can point at a file: path for the H5
        // bundle. Universal access from file URLs is turned off.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Exposes YkcJsApi to page scripts in the default namespace, since the namespace argument
        // is null.
        mWebView.addJavascriptObject(new YkcJsApi(), null);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        DWebView.setWebContentsDebuggingEnabled(false);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("console msg ", "console msg " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("UMHybrid", "shouldOverrideUrlLoading url:" + view.getUrl());
                // When loading completes, the page's back state is requested asynchronously. The
                // failure view is hidden only if the title is non-empty and does not contain the
                // browser's cannot-open text.
                if (newProgress == 100) {
                    String title = view.getTitle();
                    mWebView.callHandler("canH5GoBack", new Object[]{}, new OnReturnValue<Boolean>() {
                        @Override
                        public void onValue(Boolean canGoBack) {
                            canH5Back = canGoBack;
                        }
                    });
                    if (!Utils.isStringEmpty(title) && !title.contains("无法打开")) {
                        mFailedView.hide();
                    }
                }

            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Only main-frame failures show the failure view. Errors on sub-resources such as
                // images or scripts are ignored.
                if (webResourceRequest.isForMainFrame()) {
                    onLoadFailed(String.valueOf(webResourceError.getDescription()));
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Cancels the request on any SSL certificate error, so such pages are never
                // displayed.
                handler.cancel();
            }
        });
        // The view shows a blank page until loadPage supplies the real URL.
        mWebView.loadUrl("about:blank");
    }

    private void onLoadFailed(String errodDesc) {

        Log.d("on faild ", errodDesc);
        // Hides any progress indicator before showing the reload view, which calls back through
        // OnLoadFailedViewListener.
        hideProgress();
        mFailedView.show();
    }


    /**
     * Builds the start URL from url() and then appends routing. For example, scan gives
     * ...index.html?shortItemType=scan. A station id of 42 appends
     * #/ElecListDetail?YKCParams=%7B%22stationId%22%3A%2242%22%2C%22comeFromH5%22%3Atrue%7D. If
     * nearby and a station id both apply, both fragments are appended in that order.
     */
    public void loadPage() {
        if (mWebView == null) {
            initWebView();
        }

        Log.d("shortItmeType", shortItmeType);

        String url = url();

        if ("scan".equals(shortItmeType)) {
            url += "?shortItemType=scan";
        } else if ("nearby".equals(shortItmeType)) {
            url += "#/StationPage";

            // Before the page opens, stores key mapModel with the JSON-encoded value "\"list\""
            // (Gson adds the quotes) through YkcJsApi.setNativeItem.
            YkcJsApi ykcJsApi = new YkcJsApi();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key", "mapModel");
                jsonObject.put("value", new Gson().toJson("list"));

                ykcJsApi.setNativeItem(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!Utils.isStringEmpty(stationID)) {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("stationId", stationID);
                jsonObject.put("comeFromH5", true);
                url += "#/ElecListDetail?YKCParams=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Log.d("h5 resource update", "h5 resource update url " + url);
        mWebView.loadUrl(url);

    }

    public void loadTestPage(String url) {
        mWebView.loadUrl(url);
    }

    public void jump2WebPage() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "hello");
        bundle.putString("url", "http://soft.imtt.qq.com/browser/tes/feedback.html");
        jumpToPage(WebPageActivity.class, bundle, false);
    }

    /**
     * Chooses the base URL in this order. First, a txt_server preference that is non-empty and not
     * "1". Next, when load_h5_local is "1", the local bundle: file:<h5 path>/VUE-APP/index.html,
     * or the packaged asset copy when the path is empty. Otherwise the load_h5_local value itself
     * is used as the URL.
     */
    private static String url() {
        String selfTestUrl = PreferencesUtil.readString(YkcApp.getInstance().getApplicationContext(), "txt_server", "1");
        if (!"1".equals(selfTestUrl) && selfTestUrl.length() > 0) {
            Log.d("selfTestUrl", selfTestUrl);
            return selfTestUrl;
        } else {
            String loadFromLocal = PreferencesUtil.readString(YkcApp.getInstance().getApplicationContext(), "load_h5_local", "1");
            if ("1".equals(loadFromLocal)) {
                Log.d("loadH5FromLocal 本地", loadFromLocal);
                String h5_path = YkcApp.getInstance().getH5Url();

                if (Utils.isStringEmpty(h5_path)) {
                    return "file:////android_asset/VUE-APP/index.html";
                }
                return "file:" + h5_path + "/VUE-APP/index.html";
            } else {
                Log.d("loadH5FromLocal", loadFromLocal);
                return loadFromLocal;
            }
        }

    }


    private void onClickBack() {
        // Back navigation is delegated to the page's h5GoBack handler instead of the WebView
        // history, so the page decides which route to show.
        mWebView.callHandler("h5GoBack", new Object[]{});

    }


    public void setStatusBar(String color) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    /**
     * "camera" opens the camera; any other value, including null, opens the album. The image then
     * returns through onActivityResult, getSuitableBitmap and picHandler to the listener saved
     * here.
     */
    public void setupPicture(String type, PictureResultListener pictureResultListener) {
        mPictureResultListener = pictureResultListener;

        if ("camera".equals(type)) {
            PictureTools.openCameraIntent(this);

        } else {
            PictureTools.openAlbumIntent(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the payment API first, including picture results and cancelled
        // ones.
        mApi.handleIntent(data, this);

        // On cancel the picture listener is never called, so the page gets neither success nor
        // failure.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Uri originalUri = null;
            String imagePath;
            switch (requestCode) {
                // camera
                case PictureTools.REQUEST_CAMERA:

                    // When the camera returns no data, the image is read from the file that
                    // PictureTools recorded for this capture.
                    if (data != null) {
                        originalUri = data.getData();
                    } else {
                        originalUri = Uri.fromFile(PictureTools.getCurrentImagePath());
                    }
                    imagePath = PictureHelper.getAbsolutePath(this, originalUri);
                    if (imagePath != null && !imagePath.equals("")) {
                        // The image is processed by PictureHelper, and the outcome arrives later
                        // in picHandler. An empty or null path skips this call, so no message is
                        // posted.
                        PictureHelper.getSuitableBitmap(this, picHandler, imagePath, 0, 100, 480, 600);
                    }
                    break;
                // album
                case PictureTools.REQUEST_ALBUM:

                    if (data != null) {
                        originalUri = data.getData();
                    }
                    imagePath = PictureHelper.getAbsolutePath(this, originalUri);
                    if (imagePath != null && !imagePath.equals("")) {
                        PictureHelper.getSuitableBitmap(this, picHandler, imagePath, 0, 100, 480, 600);

                    }

                    break;

            }
        }
    }

    /**
     * Returns false on the main tabs even when the WebView has history. For example, a URL ending
     * in #/Home is a main page, so the back key goes to the exit check instead.
     */
    private boolean canGoBack() {

        String url = mWebView.getUrl();
        boolean isMainPage = url.contains("/Home") || url.contains("/home") || url.contains("/StationPage") || url.contains("/stationPage") || url.contains("/Order") || url.contains("/order") || url.contains("/PersonalCenter") || url.contains("/personalCenter");

        return mWebView.canGoBack() && !isMainPage;
    }

    /**
     * Back is always consumed. If navigation is possible, the page goes back. Otherwise a first
     * press shows a toast, and a second press within 2000 ms exits: a press at 10000 ms then one
     * at 11500 ms differ by 1500, which exits. Only the volume keys reach the default handling;
     * all other keys are consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (canGoBack()) {
                onClickBack();
            } else {
                long currentTime = System.currentTimeMillis();
                if ((currentTime - exitTime) > 2000) {
                    Utils.showToast(getApplicationContext(), getString(R.string.twice_to_exit));
                    exitTime = currentTime;
                } else {

                    exitApp();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    public void onRefresh() {
        loadPage();
    }

    /**
     * Builds the share popup on the main looper, so share() can be called from a thread that
     * cannot touch views. A message without a ShareInfo is ignored.
     */
    private Handler hShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareInfo shareInfo = (ShareInfo) msg.obj;
            if (shareInfo != null) {
                popShareWindow(mViewShare, shareInfo.url, shareInfo.title, shareInfo.content);
            }
        }
    };

    public void share(String url, String title, String content) {
        // ShareInfo takes title, content and url, which is a different order from this method's
        // parameters.
        hShare.sendMessage(hShare.obtainMessage(0, new ShareInfo(title, content, url)));
    }

    public void shareMini(String url, String title, String content, String miniId) {
        // Issues a type 0 mini-program share and reports success to the global listener right
        // away, without waiting for a reply. It also marks isSharing so the next resume dismisses
        // the share popup if it is still open.
        doWXShareMini(0, url, title, content, miniId);
        if (GlobalShareListener.getListener() != null) {
            GlobalShareListener.getListener().onShareSuccess();
        }
        isSharing = true;
    }

    /**
     * Set when a share is launched and cleared in resume after the share popup is dismissed.
     */
    private boolean isSharing = false;

    /**
     * Shows a bottom popup with two share targets: the friend entry shares with type 0 and the
     * group entry with type 1. Both report success immediately and set isSharing. The previous
     * mPopShare reference is replaced each time.
     */
    private void popShareWindow(View parentView, String url, String title, String content) {
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_pop_share, null);
        mPopShare = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RelativeLayout RlwxFriend = (RelativeLayout) popView.findViewById(R.id.tv_share_wx_friend);
        RelativeLayout rlwxGroup = (RelativeLayout) popView.findViewById(R.id.tv_share_wx_group);
        Button btnCancle = (Button) popView.findViewById(R.id.cancle_share_btn);
        RlwxFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doWXShare(0, url, title, content);
                if (GlobalShareListener.getListener() != null) {
                    GlobalShareListener.getListener().onShareSuccess();
                }
                isSharing = true;
            }
        });
        rlwxGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doWXShare(1, url, title, content);
                if (GlobalShareListener.getListener() != null) {
                    GlobalShareListener.getListener().onShareSuccess();
                }
                isSharing = true;
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopShare.dismiss();
            }
        });

        mPopShare.setAnimationStyle(R.style.PopupWindow_Animation_Bottom);
        mPopShare.setTouchable(true);
        mPopShare.setOutsideTouchable(false);
        mPopShare.setFocusable(true);
        mPopShare.setBackgroundDrawable(new BitmapDrawable());
        // Restores full window opacity when the popup closes by any route, undoing the dimming
        // applied below.
        mPopShare.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopShare.dismiss();
            }
        });
        // 透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole window to 40% opacity while the popup is shown.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        mPopShare.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        mPopShare.update();
    }

    private void doWXShare(int type, String url, String title, String content) {
        WeiXinAPIHelper weiXinAPIHelper = WeiXinAPIHelper.getInstance();
        // When the WeiXin helper is missing or not usable, the share is dropped silently, but
        // callers still report success.
        if (weiXinAPIHelper != null && weiXinAPIHelper.isUseAble()) {
            weiXinAPIHelper.doShare(this, url, title, content, type);
        }

    }

    private void doWXShareMini(int type, String url, String title, String content, String miniId) {
        WeiXinAPIHelper weiXinAPIHelper = WeiXinAPIHelper.getInstance();
        if (weiXinAPIHelper != null && weiXinAPIHelper.isUseAble()) {
            weiXinAPIHelper.doShareMini(this, url, title, content, miniId, type);
        }

    }

    /**
     * Passes the three share values to QQShareUtil with this activity as the context.
     */
    private void doQQShare(String url, String title, String content) {

        QQShareUtil.share(this, url, title, content);
    }

    /**
     * Carries one share request from share() to hShare inside a Message.
     */
    private class ShareInfo {
        private String title;
        private String content;
        private String url;

        public ShareInfo(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }
    }


    @Override
    public void onResp(CMBResponse cmbResponse) {
        // Response code 0 is reported as a successful top-up. Any other code passes the response
        // message to the pay listener as a failure. With no listener registered, the result is
        // discarded.
        if (cmbResponse.respCode == 0) {
            if (PayHelper.instance.getPayListener() != null) {
                PayHelper.instance.getPayListener().onResult(true, "充值成功");
            }
        } else {
            if (PayHelper.instance.getPayListener() != null) {
                PayHelper.instance.getPayListener().onResult(false, cmbResponse.respMsg);
            }

        }
    }


    /**
     * Moves the check onto the UI thread, because doCheckUpgrade shows a dialog and can be called
     * from another thread.
     */
    public void checkUpgrade() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doCheckUpgrade();
            }
        });
    }

    private void doCheckUpgrade() {
        // Shows a loading dialog, then asks the presenter to compare the installed version name.
        // The answer comes back through onGetUpgradeSuccess or onGetUpgradeFailed.
        ALiteLoadingDialog.showDialog(this, "", 0, false, null);
        UpgradePresenter upgradePresenter = new UpgradePresenter(this, this);
        upgradePresenter.doCheckUpgrde(Utils.getVersionName(this));
    }

    @Override
    public void onGetUpgradeSuccess(boolean needUpgrde, UpgradeReponse reponse) {
        hideProgress();
        if (!needUpgrde) {
            Utils.showToast(this, "当前版本是最新版本");
        } else {
            // Shows the update dialog with reponse. Choosing to upgrade downloads from the URL the
            // dialog supplies; skipping does nothing.
            DialogUtil.showUpdateDialog(this, reponse, false, new OnUpgradeListener() {
                @Override
                public void skipUpgrade() {

                }

                @Override
                public void goUpgrade(String url) {
                    doUpdate(url);
                }
            });
        }

    }

    @Override
    public void onGetUpgradeFailed(String failed) {
        hideProgress();
        Utils.showToast(this, "检查版本更新失败");
    }


    /**
     * Removes any download already in progress before starting a new one, so repeated upgrades
     * keep only one task. The download manager helper is created on first use.
     */
    public void doUpdate(String url) {
        if (downloadManagerUtil == null) {
            downloadManagerUtil = new DownloadManagerUtil(this);
        }
        if (downLoadId != 0) {
            downloadManagerUtil.clearCurrentTask(downLoadId);
            downLoadId = 0;
        }
        downLoadId = downloadManagerUtil.download(url, Utils.getString(R.string.app_name), "下载完成后点击安装");
    }

    /**
     * Id of the current upgrade download; 0 means no download is tracked.
     */
    private long downLoadId = 0;

    public void back2Foreground() {
        // Notifies the page that the app came back to the foreground. The value the page returns
        // is ignored.
        mWebView.callHandler("backgroundToForeground", new Object[]{}, new OnReturnValue<Integer>() {
            @Override
            public void onValue(Integer retValue) {
            }
        });
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (PermissionsHelper.getInstance().getListener() != null) {
            PermissionsHelper.getInstance().getListener().onGot();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // For location requests, the fine and coarse permissions are checked together. If either
        // was permanently denied the reason is no-tip-again, otherwise no-permission. Camera and
        // storage codes report an empty reason, and other codes report nothing.
        List<String> list = new ArrayList<>();
        if (requestCode == PermissionsHelper.REQ_LOCATION) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
            } else {
                if (PermissionsHelper.getInstance().getListener() != null) {
                    PermissionsHelper.getInstance().getListener().onGotFailed("no-permission");
                }
            }
        } else if (requestCode == PermissionsHelper.REQ_CAMERA) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        } else if (requestCode == PermissionsHelper.REQ_CAMERA_STORAGE) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        } else if (requestCode == PermissionsHelper.REQ_STORAGE) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        }
    }

    private void parseIntent() {
        getIntent();

    }
}
