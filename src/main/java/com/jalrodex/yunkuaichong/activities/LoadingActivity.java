/*
 * Runs the splash screen: it requests an ad, tries an auto-login with stored credentials, checks
 * for app and H5 upgrades, makes sure the matching H5 resource folder exists, then shows the ad
 * with a skip countdown and finishes. Each step starts the next from a presenter callback, in this
 * order: getAdvertising, onAdChecked, tryAutoLogin, checkUpgrade, onGetUpgradeSuccess or
 * onGetUpgradeFailed, checkH5Version, an optional download and unzip, startCountDown, and finally
 * jumpToMain. The hasCheckAd flag lets only the first resume start this chain; later resumes just
 * finish. Work done off the main thread, such as timer ticks, download progress and unzipping,
 * reaches the views only through the Handler fields.
 */
package com.jalrodex.yunkuaichong.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.YkcJsApi;
import com.jalrodex.yunkuaichong.bean.Advertisting;
import com.jalrodex.yunkuaichong.bean.UpdateInfo;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.model.bean.UpgradeReponse;
import com.jalrodex.yunkuaichong.network.upgrade.DownloadManagerUtil;
import com.jalrodex.yunkuaichong.network.upgrade.FileDownloader;
import com.jalrodex.yunkuaichong.network.upgrade.FolderUtil;
import com.jalrodex.yunkuaichong.presenter.AdvertisingPresenter;
import com.jalrodex.yunkuaichong.presenter.LoginPresenter;
import com.jalrodex.yunkuaichong.presenter.UpgradePresenter;
import com.jalrodex.yunkuaichong.utils.DialogUtil;
import com.jalrodex.yunkuaichong.utils.OnDialogListener;
import com.jalrodex.yunkuaichong.utils.PreferencesH5Util;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.jalrodex.yunkuaichong.utils.TypeConvert;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.ALiteLoadingDialog;
import com.jalrodex.yunkuaichong.views.YKCProgress;
import com.jalrodex.yunkuaichong.views.interfaces.IGetAdvertisingView;
import com.jalrodex.yunkuaichong.views.interfaces.ILoginView;
import com.jalrodex.yunkuaichong.views.interfaces.IUpgradeView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 开屏广告
 *
 */
public class LoadingActivity extends BaseActivity implements IUpgradeView, IGetAdvertisingView, ILoginView {

    private boolean hasCheckPrivacy;
    private static final String TAG = "LoadingActivity";
    private String cityId;
    private TimerTask mTask;
    private Timer mTimer;
    private boolean mIsLoadingAd = false; //是否正在加载广告
    /**
     * Recomputed in checkH5Version; true only when the ad has a non-empty image, and it picks
     * between the skip countdown and a plain one-second exit.
     */
    private boolean showCountDown = true;
    /**
     * Set once either ad callback returns, so a later resume finishes the screen instead of
     * requesting the ad again.
     */
    private boolean hasCheckAd = false;
    // 倒计时时间
    private int mTick = 4;

    private ImageView mIvAd; //广告图片
    private TextView mTvSkip; //跳过按钮


    /**
     * Filled in by LoadingActivity_ViewBinding; shows H5 download and unzip progress as 0 to 100.
     */
    @BindView(R.id.pv_update)
    YKCProgress mPvUpdate;
    @BindView(R.id.ly_h5_updating)
    LinearLayout lyUpdating;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mIvAd = findViewById(R.id.iv_loading_ad);
        mTvSkip = findViewById(R.id.tv_loading_skip);
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });

        // Ads are cached on disk but not in memory, and RGB_565 halves the bitmap memory compared
        // with ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // The flag defaults to true, so while it has never been written the user is sent to
        // PrivacyActivity; third-party SDKs are initialised here only once that flag reads false.
        if (PreferencesUtil.readBoolean(this, PrivacyActivity.PRIVACY_KEY, true)) {
            jumpToPage(PrivacyActivity.class, null, true);
        } else {
            // 初始化第三方sdk
            YkcApp.getInstance().initSdks();
        }
    }

    @Override
    protected void destroy() {
        Log.d("LoadingA", "LoadingA");
    }

    @Override
    protected void pause() {
    }


    /**
     * The first resume starts the ad, login and upgrade chain; any resume after the ad check has
     * returned closes the screen.
     */
    @Override
    protected void resume() {
        if (!hasCheckAd) {
            // 检查是否需要加载广告
            getAdvertising();
        } else {
            jumpToMain();
        }
    }

    // 启动对话框。
    private void checkPrivacy() {
        DialogUtil.showPrivacy(this, "https://static.app.example/arg/privacy-agreement.html", new OnDialogListener() {
            @Override
            public void onOkClick(View view) {
                hasCheckPrivacy = true;
                PreferencesUtil.saveString(getApplicationContext(), "has_ask_privacy", "1");
                YkcApp.getInstance().initSdks();
                if (!hasCheckAd) {
                    // 检查是否需要加载广告
                    getAdvertising();
                } else {
                    jumpToMain();
                }
            }

            @Override
            public void onCancelClick(View view) {
                hasCheckPrivacy = true;
                exitApp();
            }
        });
    }

    private boolean needCheckPrivacy() {
        return "0".equals(PreferencesUtil.readString(getApplicationContext(), "has_ask_privacy", "0"));
    }

    /**
     * The timer is cancelled before finishing so that no tick can call finish a second time.
     */
    private void jumpToMain() {
        stopCountDown();
        finish();
    }

    /**
     * Reloads the main activity's page first, so it is ready once this screen closes, and hides
     * the updating panel.
     */
    private void startCountDown() {
        if (YkcApp.getInstance().getMainActivity() != null)
            YkcApp.getInstance().getMainActivity().reloadPage();
        lyUpdating.setVisibility(View.INVISIBLE);
        if (!showCountDown) {
            mTvSkip.setVisibility(View.INVISIBLE);
            // With no ad to show there is no skip button; the screen just closes after one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToMain();
                }
            }, 1000);
        } else {
            // After one second the skip button appears and the timer posts a tick at once and then
            // every 1000 ms; the Timer thread only sends messages, and mHandler updates the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTvSkip.setVisibility(View.VISIBLE);
                    mTimer = new Timer();
                    mTask = new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    };
                    mTimer.schedule(mTask, 0, 1000);
                }
            }, 1000);
        }

    }

    private void stopCountDown() {
        if (mTask != null) mTask.cancel();
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    public void onGetUpgradeSuccess(boolean isNeedUpgrade, UpgradeReponse data) {
        Log.d("h5 resource update", "getAdver resource update success ");
        hideProgress();
        UpdateInfo info = data.getData();
        if (!isNeedUpgrade) { // 检查H5版本
            checkH5Version(info);
        } else {
            // For example, if skip_ is set for this version and the force flag is "0", nothing is
            // saved; if the flag is "1", the info is saved even though the version was skipped.
            boolean forceUpdate = "1".equals(info.getIsForceUpdateFlag());
            boolean isSkipVersion = PreferencesUtil.readBoolean(this, "skip_" + info.getVersionNo(), false);

            if (!isSkipVersion || forceUpdate) {
                PreferencesH5Util.saveString(this, "updateInfo", new Gson().toJson(info));
            }
            checkH5Version(info);
        }
    }

    @Override
    public void onGetUpgradeFailed(String e) {
        Log.d("h5 resource update", "getAdver resource update " + e);
        hideProgress();
        YkcApp.getInstance().setH5Url("");
        startCountDown();
    }

    public void checkUpgrade() {
        new UpgradePresenter(this, this).doCheckUpgrde(Utils.getVersionName(this));
    }

    private DownloadManagerUtil downloadManagerUtil;
    private long downLoadId = 0;

    /**
     * When downLoadId is non-zero, that earlier DownloadManager task is cleared before the new
     * download is queued.
     */
    public void doUpdate(String url) {
        if (downloadManagerUtil == null) {
            downloadManagerUtil = new DownloadManagerUtil(this);
        }

        if (downLoadId != 0) {
            downloadManagerUtil.clearCurrentTask(downLoadId);
            downLoadId = 0;
        }
        downloadManagerUtil.download(url, Utils.getString(R.string.app_name), "下载完成后点击安装");

    }


    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ALiteLoadingDialog.hideDialog();
            }
        });
    }

    /**
     * Created on the main thread, so it handles timer ticks there. With mTick at 4 the label shows
     * 4, 3, 2, 1, 0, and on the tick that shows 0 it calls jumpToMain, about four seconds after
     * the countdown starts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mTvSkip != null) mTvSkip.setText("跳过 " + mTick);
            // 倒计时结束后跳转
            if (mTick == 0) jumpToMain();
            --mTick;
        }
    };

    private Advertisting adData;

    /**
     * Picks the H5 source: it clears the path when there is no remote version or URL, or when the
     * built-in version is not older. Otherwise it reuses an accepted local folder, unzips a zip
     * already on disk, or downloads a fresh zip. Every path ends in displayAd and startCountDown,
     * directly or through hUpdate.
     */
    private void checkH5Version(UpdateInfo info) {

        Log.d("H5VERSION", "H5VERSION " + info.toString());
        // Computed here so that every branch below, including the asynchronous ones, uses the same
        // choice.
        showCountDown = !(adData == null || Utils.isStringEmpty(adData.getImage()));
        if (Utils.isStringEmpty(info.getH5VersionNo()) || Utils.isStringEmpty(info.getH5ReleaseUrl())) {
            YkcApp.getInstance().setH5Url("");
            displayAd(adData);
            startCountDown();
            return;
        }

        hideProgress();

        String remoteVersion = info.getH5VersionNo();
        // Dots are removed and the digits compared as integers; for example, a remote "1.2.10"
        // becomes 1210 and the built-in string is handled the same way.
        String localVersion = "23.09.19.01".replace(".", "");
        remoteVersion = remoteVersion.replace(".", "");
        // Stores the remote version with its dots already removed.
        PreferencesUtil.saveString(getApplicationContext(), "H5VersionNo", remoteVersion);
        if (TypeConvert.toInt(localVersion) >= TypeConvert.toInt(remoteVersion)) {
            Log.d("h5 resource update", "h5 resource update 本地版本比较新 ");
            YkcApp.getInstance().setH5Url("");
            displayAd(adData);
            startCountDown();
            return;
        }

        // Each H5 version gets its own folder under <external cache>/.H5/<version>, with
        // <version>.zip next to it.
        String externalCacheFile = YkcApp.getInstance().getApplicationContext().getExternalCacheDir().getAbsolutePath();
        String targetPath = externalCacheFile + "/.H5/" + info.getH5VersionNo();
        File targetDir = new File(targetPath);
        // A folder is reused only when FolderUtil.isFolderAuthed accepts it; unzipFile calls
        // genFolderAuth only after a successful unzip, so a folder left by a failed unzip is not
        // accepted.
        if (targetDir.exists() && FolderUtil.isFolderAuthed(targetPath)) {
            hideProgress();
            Log.d("h5 resource update", "h5 resource update 本地存在最新的版本 ");
            YkcApp.getInstance().setH5Url(targetPath);
            displayAd(adData);
            startCountDown();
            return;
        } else {

            // Shows the updating panel and logo and hides the skip button while resources are
            // fetched or unpacked.
            lyUpdating.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_launch_logo).setVisibility(View.VISIBLE);
            mTvSkip.setVisibility(View.INVISIBLE);
            String zipPath = targetPath + ".zip";
            if (new File(zipPath).exists()) {
                Log.d("h5 resource update", "h5 resource update 本地存在最新版本的压缩包 ");
                unzipFile(zipPath, targetPath);
            } else {
                Log.d("h5 resource update", "h5 resource update 从服务器下载最新版本 ");
                File cacheDir = new File(externalCacheFile + "/.H5");
                // Removes the whole .H5 directory, including older versions and their zips, before
                // downloading.
                if (cacheDir.exists()) {
                    Utils.deleteFile(cacheDir);
                }
                FileDownloader.getInstance().downloadFile(info.getH5ReleaseUrl(), zipPath, new FileDownloader.DownLoadListener() {

                    @Override
                    public void onDownloading(int progress) {
                        Log.d("downloading file", "downloading file " + progress);
                        // Progress goes through hDownloadFile so the progress bar is only touched
                        // on the main thread, whatever thread calls back.
                        hDownloadFile.sendEmptyMessage(progress);
                    }

                    @Override
                    public void onDownloadSuccess() {
                        Log.d("downloading file", "downloading file success");
                        Log.d("downloading file", "downloading file zip" + " start");
                        hDownloadFile.sendEmptyMessage(100);
                        unzipFile(zipPath, targetPath);
                        Log.d("downloading file", "downloading file zip" + " end");
                    }

                    @Override
                    public void onDownloadFailed(String e) {
                        Log.d("downloading file", "downloading file failed" + e);
                        // Deletes the partial zip; otherwise the zip-exists check above would try
                        // to unzip it on the next launch.
                        File file = new File(zipPath);
                        if (file.exists()) {
                            file.delete();
                        }

                        YkcApp.getInstance().setH5Url("");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayAd(adData);
                                startCountDown();
                            }
                        });
                    }
                });
            }
        }
    }

    private Handler hDownloadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showUpdatingProgress(msg.what);
        }
    };

    private void showUpdatingProgress(int progress) {
        mPvUpdate.setProgress(progress);
    }

    /**
     * Unzips on a new thread and reports back through hUpdate. Success points the H5 path at the
     * folder and marks it with genFolderAuth; failure clears the path so the bundled resources are
     * used.
     */
    private void unzipFile(String zipPath, String targetPath) {
        showUpdatingProgress(100);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utils.upZip(zipPath, targetPath)) {
                    YkcApp.getInstance().setH5Url(targetPath);
                    FolderUtil.genFolderAuth(targetPath);
                } else {
                    YkcApp.getInstance().setH5Url("");
                }

                hUpdate.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Runs on the main thread after unzipping, successful or not, and continues to the ad and
     * countdown.
     */
    private Handler hUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPvUpdate.setVisibility(View.INVISIBLE);
            lyUpdating.setVisibility(View.INVISIBLE);
            displayAd(adData);
            // displayAd has already hidden the logo when the ad has an image; this also hides it
            // when the ad has no image.
            if (adData != null)
                findViewById(R.id.iv_launch_logo).setVisibility(View.INVISIBLE);
            startCountDown();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Result", requestCode + " " + permissions.length + " " + grantResults.length);
        hasCheckPrivacy = true;
    }


    private void getAdvertising() {
        new AdvertisingPresenter(this, this).getAdvertising(getLocalUserId());
    }


    // 从本地存储中获取用户的 userId，可能需要额外的处理
    private String getLocalUserId() {
        // Stored values may carry double quotes, for example "\"123\"" becomes "123".
        String uid = new YkcJsApi().getNativeItem("userId");
        if (!Utils.isStringEmpty(uid) && uid.contains("\"")) {
            uid = uid.replace("\"", "");
        }
        return uid;
    }

    DisplayImageOptions imageOptions;

    /**
     * Nothing is shown without an image URL, and the launch logo and updating panel stay as they
     * are.
     */
    private void displayAd(Advertisting data) {
        if (data == null || Utils.isStringEmpty(data.getImage()))
            return;
        findViewById(R.id.iv_launch_logo).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_launch_top).setVisibility(View.INVISIBLE);
        lyUpdating.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().displayImage(data.getImage(), mIvAd, imageOptions);
    }

    @Override
    public void onGetAdvertisingSuccess(List<Advertisting> adList) {

        if (!Utils.isListEmpty(adList)) {
            adData = adList.get(0);
        }
        Log.d(TAG, "getAdver success");
        onAdChecked();

    }

    @Override
    public void onGetAdvertisingFailed(String error) {
        Log.d(TAG, "getAdver falied");
        onAdChecked();
    }

    /**
     * Success and failure both continue the chain, so a failed ad request never blocks startup.
     */
    private void onAdChecked() {

        hasCheckAd = true;

        tryAutoLogin();

    }

    /**
     * Quotes are stripped from the stored account and credentials, as in getLocalUserId. A login
     * is tried only when both values are non-empty; otherwise the upgrade check runs at once.
     */
    private void tryAutoLogin() {
        String account;
        String password;
        YkcJsApi jsApi = new YkcJsApi();
        account = jsApi.getNativeItem("userAccount");
        password = jsApi.getNativeItem("tempCredentials");
        if (!Utils.isStringEmpty(account) && account.contains("\"")) {
            account = account.replace("\"", "");
        }
        if (!Utils.isStringEmpty(password) && password.contains("\"")) {
            password = password.replace("\"", "");
        }
        if (!Utils.isStringEmpty(account) && !Utils.isStringEmpty(password)) {
            new LoginPresenter(this, this).doLogin(account, password);
        } else {
            checkUpgrade();
        }
    }

    @Override
    public void onLoginSuccess() {
        checkUpgrade();
    }

    @Override
    public void onLoginFailed(String e) {

        checkUpgrade();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                return true;
            }

        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }


}
