/*
 * Runs the splash screen's startup chain and decides which H5 bundle the app will load. After the
 * privacy check, initViews requests an ad. Either ad result leads to an automatic login attempt,
 * and every login outcome leads to the upgrade check, so these network calls run one after
 * another. The upgrade result feeds checkH5Version, which picks the built-in bundle, reuses an
 * unpacked or zipped bundle under the external cache, or downloads and unpacks a new one on a
 * worker thread. Each finished branch calls tryStartCountDown, which asks MainActivity to load the
 * page and later hides this view through jumpToMain.
 */
package com.jalrodex.yunkuaichong.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalrodex.yunkuaichong.MainActivity;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.YkcJsApi;
import com.jalrodex.yunkuaichong.activities.PrivacyActivity;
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
import com.jalrodex.yunkuaichong.utils.PreferencesH5Util;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.jalrodex.yunkuaichong.utils.TypeConvert;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.interfaces.IGetAdvertisingView;
import com.jalrodex.yunkuaichong.views.interfaces.ILoginView;
import com.jalrodex.yunkuaichong.views.interfaces.IUpgradeView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends BaseFragment implements IUpgradeView, IGetAdvertisingView, ILoginView {

    private static final String TAG = "LoadingView";

    /**
     * A new timer is created on each countdown start and cancelled by stopCountDown. The task only
     * posts to mHandler because a TimerTask runs on the timer's own thread, not on the thread that
     * owns the views.
     */
    private Timer mTimer;
    private TimerTask mTask;
    private boolean mIsLoadingAd = false;

    private ImageView ivLogo;
    private TextView mTvSkip;
    YKCProgress mPvUpdate;
    LinearLayout lyUpdating;
    private ImageView mIvAd;
    private boolean showCountDown = true;
    /**
     * Value shown on the skip label and counted down by mHandler. Starting at 4 gives the labels
     * 4, 3, 2, 1 and 0, about one second apart, before the jump.
     */
    private int mTick = 4;

    /**
     * Gets one message per timer tick. It shows the label first, jumps when the value is zero,
     * then decrements. With mTick at 4, the fifth tick shows "跳过 0" and calls jumpToMain, which
     * cancels the timer.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mTvSkip != null) {
                mTvSkip.setText("跳过 " + mTick);
            }
            if (mTick == 0) {
                jumpToMain();
            }
            mTick--;
        }
    };

    private DownloadManagerUtil downloadManagerUtil;
    private long downLoadId = 0L;
    /**
     * Carries download progress in msg.what, so the progress bar is set from this handler's thread
     * rather than directly inside the download listener's callback.
     */
    private Handler hDownloadFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showUpdatingProgress(msg.what);
        }
    };

    /**
     * unzipFile's worker thread posts here once unpacking ends, whatever the result. It hides the
     * updating UI, hides the logo when an ad was received, and starts the countdown.
     */
    private Handler hUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPvUpdate.setVisibility(View.INVISIBLE);
            lyUpdating.setVisibility(View.INVISIBLE);

            displayAd(adData);
            if (adData != null) {
                ivLogo.setVisibility(View.INVISIBLE);
            }

            tryStartCountDown();
        }
    };

    /**
     * First entry of the ad response. It stays null when the request failed or returned an empty
     * list.
     */
    private Advertisting adData;
    DisplayImageOptions imageOptions;
    private boolean hasCheckPrivacy;

    @Override
    protected void fragmentShow() {

    }

    @Override
    protected void fragmentHide() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void stop() {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        ivLogo = (ImageView) view.findViewById(R.id.iv_launch_logo);
        mPvUpdate = (YKCProgress) view.findViewById(R.id.pv_update);
        lyUpdating = (LinearLayout) view.findViewById(R.id.ly_h5_updating);
        mIvAd = (ImageView) view.findViewById(R.id.iv_loading_ad);
        mTvSkip = (TextView) view.findViewById(R.id.tv_loading_skip);
        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain();
            }
        });

        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // The flag defaults to true, so the privacy page opens until the flag is stored as false.
        // SDKs are initialised here only when the check is already done. The ad request that
        // starts the chain runs in both cases.
        boolean checkPrivacy = PreferencesUtil.readBoolean(pActivity, PrivacyActivity.PRIVACY_KEY, true);
        if (checkPrivacy) {
            this.jumpToPage(PrivacyActivity.class, null, true);
        } else {
            YkcApp.getInstance().initSdks();
        }

        getAdvertising();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_loading;
    }

    private void jumpToMain() {
        stopCountDown();
        // pActivity is cast without a type check, so this view must be hosted by MainActivity.
        MainActivity activity = (MainActivity) pActivity;
        if (activity != null) {
            activity.hideLoadingView();
        }
    }

    private void stopCountDown() {
        //在定时内取消定时任务，以免多次启动多次跳转
        if (mTask != null) {
            mTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Loads the page behind the splash first, then hides the skip label. Both paths wait one
     * second before acting. With showCountDown set, the label reappears and the timer ticks every
     * 1000 ms starting at once, so the jump comes about five seconds after this call.
     */
    private void tryStartCountDown() {
        MainActivity activity = (MainActivity) pActivity;
        if (activity != null) {
            activity.loadPage();
        }
        mTvSkip.setVisibility(View.INVISIBLE);
        if (!showCountDown) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    jumpToMain();
                }
            }, 1000);
        } else {
            //定时，提供一个跳过和跳转 功能
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mTvSkip.setVisibility(View.VISIBLE);
                    mTimer = new Timer();
                    mTask = new TimerTask() {
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    };
                    mTimer.schedule(mTask, 0, 1000);
                }
            }, 1000);
        }
    }


    @Override
    public void onGetUpgradeSuccess(boolean needUpgrade, UpgradeReponse upgradeReponse) {

        Log.d("h5 resource update", "getAdver resource update success ");

        hideProgress();
        // Read before needUpgrade is checked, because every branch below passes the same data on
        // to checkH5Version.
        UpdateInfo resultInfo = upgradeReponse.getData();

        if (!needUpgrade) {
            //不需要更新 继续加载H5页面
                 checkH5Version(resultInfo);
            return;
        }

        // Only the string "1" marks a forced update. A version the user chose to skip is stored
        // under "skip_" plus its version number. A skipped, unforced version goes straight to the
        // H5 check without saving anything.
        boolean forceUpdate = "1".equals(resultInfo.getIsForceUpdateFlag());
        boolean isNeedSkipVersion = PreferencesUtil.readBoolean(pActivity, "skip_" + resultInfo.getVersionNo(), false);
        // 需要更新，判断强制更新和是否跳过
        if (isNeedSkipVersion && !forceUpdate) {
            checkH5Version(resultInfo);
            return;
        }

        PreferencesH5Util.saveString(pActivity, "updateInfo", new Gson().toJson(resultInfo));
        checkH5Version(resultInfo); // 验证H5的资源更新情况
    }

    @Override
    public void onGetUpgradeFailed(String error) {
        Log.d("h5 resource update", "getAdver resource update " + error);
        hideProgress();
        YkcApp.getInstance().setH5Url("");
        tryStartCountDown();
    }

    /**
     * Called after the login attempt whatever its outcome. The presenter answers through
     * onGetUpgradeSuccess or onGetUpgradeFailed.
     */
    public void checkUpgrade() {
        new UpgradePresenter(pActivity, this).doCheckUpgrde(Utils.getVersionName(pActivity));
    }

    public void doUpdate(String url) {
        if (downloadManagerUtil == null) {
            downloadManagerUtil = new DownloadManagerUtil(pActivity);
        }
        // A non-zero id marks an earlier download task, which is cleared before a new one is
        // queued.
        if (downLoadId != 0) {
            downloadManagerUtil.clearCurrentTask(downLoadId);
            downLoadId = 0L;
        }
        downloadManagerUtil.download(url, Utils.getString(R.string.app_name),
                "下载完成后点击安装");
    }

    private void checkH5Version(UpdateInfo resultInfo) {

        Log.d("H5VERSION", "H5VERSION " + resultInfo.toString());

        // A missing H5 version number or release URL falls back to the built-in bundle, which an
        // empty H5 URL selects.
        if (Utils.isStringEmpty(resultInfo.getH5VersionNo()) || Utils.isStringEmpty(resultInfo.getH5ReleaseUrl())) {
            YkcApp.getInstance().setH5Url("");

            displayAd(adData);
            tryStartCountDown();

            return;
        }

        hideProgress();

        String newVersion = resultInfo.getH5VersionNo();
        String localH5Version = "23.09.19.01".replace(".", "");
        String remoteH5Version = newVersion.replace(".", "");

        PreferencesUtil.saveString(pActivity, "H5VersionNo", remoteH5Version);

        if (TypeConvert.toInt(localH5Version) >= TypeConvert.toInt(remoteH5Version)) {
            Log.d("h5 resource update", "h5 resource update 本地版本比较新 ");
            YkcApp.getInstance().setH5Url(""); //不更新 使用本地赋值H5
            displayAd(adData);
            tryStartCountDown();
            return;
        }

        // The bundle for version V lives in <cache>/.H5/V, and its archive in <cache>/.H5/V.zip.
        String localPath = YkcApp.getInstance().getApplicationContext().getExternalCacheDir().getAbsolutePath();
        String ykcLocalPath = localPath + "/.H5/" + resultInfo.getH5VersionNo();
        // The server's version string becomes part of a path, so both paths are resolved and must
        // lie under the .H5 folder. A value like "../x" resolves outside it and falls back to the
        // built-in bundle.
        if (!isInsideFolder(new File(localPath + "/.H5"), new File(ykcLocalPath))
                || !isInsideFolder(new File(localPath + "/.H5"), new File(ykcLocalPath + ".zip"))) {
            Log.d("h5 resource update", "h5 resource update invalid version path ");
            YkcApp.getInstance().setH5Url("");
            displayAd(adData);
            tryStartCountDown();
            return;
        }
        // An existing folder is used only if FolderUtil recognises the mark that genFolderAuth
        // writes after a successful unpack.
        if (new File(ykcLocalPath).exists() && FolderUtil.isFolderAuthed(ykcLocalPath)) { //本地已存在该版本 不需要下载
            hideProgress();
            Log.d("h5 resource update", "h5 resource update 本地存在最新的版本 ");
            YkcApp.getInstance().setH5Url(ykcLocalPath);
            displayAd(adData);
            tryStartCountDown();
            return;
        }

        //开始弹出更新
        lyUpdating.setVisibility(View.VISIBLE);
        ivLogo.setVisibility(View.VISIBLE);
        mTvSkip.setVisibility(View.INVISIBLE);

        String zipPath = ykcLocalPath + ".zip";

        // An archive already on disk is unpacked without downloading it again.
        if (new File(zipPath).exists()) { //本地已存在该版本的zip包 不需要下载
            Log.d("h5 resource update", "h5 resource update 本地存在最新版本的压缩包 ");
            unzipFile(zipPath, ykcLocalPath);
            return;
        }

        Log.d("h5 resource update", "h5 resource update 从服务器下载最新版本 ");
        // The whole .H5 folder, with every older version and archive in it, is removed before the
        // new archive is downloaded into it.
        File cacheDir = new File(localPath + "/.H5");
        if (cacheDir.exists()) {
            Utils.deleteFile(cacheDir);
        }

        FileDownloader.getInstance().downloadFile(resultInfo.getH5ReleaseUrl(), zipPath, new FileDownloader.DownLoadListener() {
            @Override
            public void onDownloading(int progress) {
                Log.d("downloading file", "downloading file " + progress);
                hDownloadFile.sendEmptyMessage(progress);
            }

            @Override
            public void onDownloadSuccess() {
                Log.d("downloading file", "downloading file success");
                Log.d("downloading file", "downloading file zip start");
                // Progress is pushed to 100 before unpacking. unzipFile then continues the chain
                // through hUpdate.
                hDownloadFile.sendEmptyMessage(100);
                unzipFile(zipPath, ykcLocalPath);
                Log.d("downloading file", "downloading file zip end");
            }

            @Override
            public void onDownloadFailed(String msg) {
                Log.d("downloading file", "downloading file failed" + msg);
                YkcApp.getInstance().setH5Url(""); //下载失败 使用本地
                displayAd(adData);
                tryStartCountDown();
            }
        });
    }

    private void showUpdatingProgress(int progress) {
        mPvUpdate.setProgress(progress);
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes "." and ".." parts. A separator is
     * added to the base so that a sibling such as ".H5x" fails the prefix test. Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unpacks on a new thread. On success the H5 URL points at the folder, and genFolderAuth marks
     * the folder so a later start can reuse it. On failure the built-in bundle is used. Either
     * way, hUpdate hands control back to the handler thread.
     */
    private void unzipFile(final String zipPath, final String toPath) {
        showUpdatingProgress(100);
        new Thread(new Runnable() {
            public void run() {
                boolean unzipResult = Utils.upZip(zipPath, toPath);
                if (unzipResult) {
                    YkcApp.getInstance().setH5Url(toPath);
                    FolderUtil.genFolderAuth(toPath);
                } else {
                    YkcApp.getInstance().setH5Url("");
                }
                hUpdate.sendEmptyMessage(0);
            }
        }).start();
    }

    private void displayAd(Advertisting data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Result", requestCode + " " + permissions.length + " " + grantResults.length);
        hasCheckPrivacy = true;
    }

    private void getAdvertising() {
        new AdvertisingPresenter(pActivity, this).getAdvertising(getUserId());
    }

    /**
     * Every double quote is removed, so a stored value of "1024" with quotes becomes 1024. An
     * empty value is returned unchanged.
     */
    private String getUserId() {
        String userId = new YkcJsApi().getNativeItem("userId");
        if (!Utils.isStringEmpty(userId) && userId.contains("\"")) {
            return userId.replace("\"", "");
        }
        return userId;
    }

    @Override
    public void onGetAdvertisingSuccess(List<Advertisting> data) {
        if (!Utils.isListEmpty(data)) {
            adData = data.get(0);
        }
        Log.d(TAG, "getAdver success");

        onAdChecked();
    }

    @Override
    public void onGetAdvertisingFailed(String error) {
        Log.d(TAG, "getAdver falied");
        onAdChecked();
    }

    private void onAdChecked() {
        tryAutoLogin();
    }

    /**
     * Both the account and the temporary credential must be present after quote stripping.
     * Otherwise login is skipped and the upgrade check runs directly.
     */
    private void tryAutoLogin() {
        YkcJsApi jsApi = new YkcJsApi();
        String account = jsApi.getNativeItem("userAccount");
        String tempCredential = jsApi.getNativeItem("tempCredentials");
        if (!Utils.isStringEmpty(account) && account.contains("\"")) {
            account = account.replace("\"", "");
        }
        if (!Utils.isStringEmpty(tempCredential) && tempCredential.contains("\"")) {
            tempCredential = tempCredential.replace("\"", "");
        }
        if (Utils.isStringEmpty(account) || Utils.isStringEmpty(tempCredential)) {
            checkUpgrade();
            return;
        }
        new LoginPresenter(pActivity, this).doLogin(account, tempCredential);
    }

    @Override
    public void onLoginSuccess() {
        checkUpgrade();
    }

    @Override
    public void onLoginFailed(String error) {
        checkUpgrade();
    }
}
