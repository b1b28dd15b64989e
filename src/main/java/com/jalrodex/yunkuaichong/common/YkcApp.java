/*
 * Holds process-wide state: a static reference to itself set in onCreate, the main activity, the
 * folder of the downloaded front end and whether the SDKs are set up. onCreate only
 * pre-initialises analytics and counts started activities, so that it can tell the main activity
 * when the app returns from the background. initSdks does the full SDK setup and runs its body at
 * most once. getInstance returns null until onCreate has run.
 */
package com.jalrodex.yunkuaichong.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalrodex.yunkuaichong.MainActivity;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.wxapi.WeiXinAPIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.commonsdk.UMConfigure;
import com.xuanwu.jiyansdk.AuthHelper;
import com.xuanwu.jiyansdk.utils.CompletionCallback;
import com.xuanwu.jiyansdk.utils.JiYanException;

/**
 * The application: holds the main screen, the folder of the downloaded front end, and initialises
 * the third-party SDKs once the user has agreed to the privacy terms.
 */
public class YkcApp extends Application {
    /**
     * Key and channel passed to the analytics SDK, both in the pre-init and in the full init.
     */
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_CHANNEL = "Umeng";
    /**
     * App id and key passed to the one-tap login SDK in initSdks.
     */
    private static final String PHONE_SDK_APP_ID = "YOUR_JIYAN_APP_ID";
    private static final String PHONE_SDK_APP_KEY = "YOUR_JIYAN_APP_KEY";

    /**
     * Assigned in onCreate, so getInstance is null only before the application has been created.
     */
    private static YkcApp instance;

    private MainActivity mainActivity;
    /**
     * True once initSdks has begun; it is read through isHasSdksInit.
     */
    private boolean hasSdksInit = false;
    /**
     * Written from the login SDK's completion callback, and stays false until that callback
     * reports no exception.
     */
    private boolean initPhoneSdkSuccess = false;
    /**
     * Folder of the downloaded front end; empty means the bundled one in assets.
     */
    private String h5Url = "";
    /** Activities started and not stopped: 0 while the app is in the background. */
    private int startedActivities = 0;
    /**
     * Becomes true the first time the started count drops to 0 and is never cleared, so every
     * later return to the foreground can notify the main activity.
     */
    private boolean wentToBackground = false;

    public static YkcApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the lifecycle callbacks and any later getInstance call see this
        // object.
        instance = this;
        // 预初始化不采集信息，正式初始化在用户同意隐私协议后
        UMConfigure.preInit(this, UMENG_APP_KEY, UMENG_CHANNEL);
        // 从后台回到前台时通知页面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The post-increment tests the old count, so only the first activity started after all
            // were stopped can pass. At launch the count is also 0, but wentToBackground is still
            // false, so nothing is sent. After a 1 to 0 stop, the next start passes when the main
            // activity's web view container has a child.
            @Override
            public void onActivityStarted(Activity activity) {
                // the page can be told once the splash has put it in the main screen
                if (startedActivities++ == 0 && wentToBackground && mainActivity != null
                        && ((ViewGroup) mainActivity.findViewById(R.id.layout_webview)).getChildCount() > 0) {
                    // Called on the thread that delivers lifecycle callbacks, before the counter
                    // moves on.
                    mainActivity.back2Foreground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement sets the flag when the last started activity stops, e.g. a
                // count of 1 becoming 0.
                if (--startedActivities == 0) wentToBackground = true;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 初始化第三方sdk，只在用户同意隐私协议后调用，只执行一次
     */
    public void initSdks() {
        if (hasSdksInit) {
            return;
        }
        // Set before any SDK call, so a second call returns at once even if the first is still
        // running or threw part-way.
        hasSdksInit = true;

        // Full analytics init, following the pre-init done in onCreate.
        UMConfigure.init(this, UMENG_APP_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");

        // Default image loader configuration. ImageLoader has to be initialised before it displays
        // images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // 注册到微信
        WeiXinAPIHelper.getInstance().getApi();

        // 一键登录
        AuthHelper.init(this, PHONE_SDK_APP_ID, PHONE_SDK_APP_KEY, new CompletionCallback() {
            @Override
            public <T> void handler(T result, JiYanException jiYanException) {
                // Success is recorded only as the absence of an exception; the result value is
                // ignored.
                initPhoneSdkSuccess = jiYanException == null;
            }
        });
    }

    public boolean isHasSdksInit() {
        return hasSdksInit;
    }

    public boolean isInitPhoneSdkSuccess() {
        return initPhoneSdkSuccess;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The main activity has to register itself here for the foreground notice in onActivityStarted
     * to reach it.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }
}
