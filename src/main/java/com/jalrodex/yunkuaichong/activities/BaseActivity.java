/*
 * Base for the app's screens. onCreate sets up a full-screen layout with a transparent status bar
 * and then calls the subclass hooks in a fixed order, while the other life cycle callbacks forward
 * to resume, pause, destroy and activityResult. A static list holds every live instance so that
 * exitApp can finish them all, and currentActivity follows the screen last created or resumed. It
 * also opens other screens by class and shows or hides a shared loading dialog.
 */
package com.jalrodex.yunkuaichong.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.jalrodex.yunkuaichong.views.ALiteLoadingDialog;
import com.jalrodex.yunkuaichong.views.interfaces.IBaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Template of every screen: subclasses give the layout and fill initViews, initData and the life
 * cycle hooks. The content is laid out under a transparent status bar.
 */
public abstract class BaseActivity extends FragmentActivity implements IBaseView {

    /**
     * The activity last created or resumed.
     */
    public static Activity currentActivity;
    /**
     * Added to in onCreate and removed from in onDestroy, so it holds each instance not yet
     * destroyed.
     */
    private static List<Activity> activities = new ArrayList<>();

    protected Context appContext;
    /**
     * While true, an exception thrown by a subclass hook is printed and swallowed, so it does not
     * escape the life cycle callback.
     */
    private boolean mIsTryCatch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("style", "onCreate " + getClass().getSimpleName());
        appContext = getApplicationContext();
        currentActivity = this;
        activities.add(this);

        // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE keeps
        // the insets the same when the bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // initVariables runs before setContentView so the intent data is ready. ButterKnife.bind
        // needs the content view in place, and initViews runs before initData so that the data
        // step can use the views.
        initVariables();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("style", "onResume " + getClass().getSimpleName());
        currentActivity = this;
        if (mIsTryCatch) {
            try {
                resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("style", "onPause " + getClass().getSimpleName());
        if (mIsTryCatch) {
            try {
                pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("style", "onDestroy " + getClass().getSimpleName());
        activities.remove(this);
        // Cleared only if no newer screen has taken it: if A is destroyed after B resumed,
        // currentActivity stays B.
        if (currentActivity == this) {
            currentActivity = null;
        }
        if (mIsTryCatch) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsTryCatch) {
            try {
                activityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 页面跳转
     *
     * @param cls         目标类
     * @param extras      参数
     * @param forResult   是否需要回调
     * @param requestCode 回调码
     * @param isFinish    是否执行finish()动作
     */
    public void jumpToPage(Class<?> cls, Bundle extras, boolean forResult, int requestCode, boolean isFinish) {
        if (null == cls) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, cls);
        // With CLEAR_TOP, if cls is already in the task, the screens above it are closed instead
        // of another copy being stacked; setFlags replaces any flags set before.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != extras) {
            intent.putExtras(extras);
        }
        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        if (isFinish) {
            finish();
        }
    }

    public void jumpToPage(Class<?> cls, Bundle extras, boolean isFinish) {
        // Never asks for a result, so the request code is unused and passed as 0.
        jumpToPage(cls, extras, false, 0, isFinish);
    }

    @Override
    public void showProgress(final String msg, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ALiteLoadingDialog.showDialog(BaseActivity.this, msg, 0, cancelable, null);
            }
        });
    }

    @Override
    public void hideProgress() {
        ALiteLoadingDialog.hideDialog();
    }

    /**
     * 状态栏文字和图标：dark为true时用深色，否则用浅色
     */
    public void setStatusDark(final boolean dark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decor = getWindow().getDecorView();
                int flags = decor.getSystemUiVisibility();
                if (dark) {
                    // LIGHT_STATUS_BAR makes the status bar icons dark; the flag is set or cleared
                    // on the current flags, so the layout flags from onCreate stay.
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flags);
            }
        });
    }

    /**
     * 退出app：关闭所有页面并结束进程
     */
    public void exitApp() {
        // A copy is walked because each finish leads to onDestroy, which removes that screen from
        // activities; after that the process is killed outright.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    protected abstract void initVariables();

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void resume();

    protected void pause() {
    }

    protected void destroy() {
    }

    protected void activityResult(int requestCode, int resultCode, Intent data) {
    }
}
