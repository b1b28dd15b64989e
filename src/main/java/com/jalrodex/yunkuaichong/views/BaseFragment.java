/*
 * Base class for fragment screens that turns the framework lifecycle into a fixed set of hooks.
 * onAttach stores the host activity, onCreateView inflates layoutId() and passes the view to
 * initViews, onActivityCreated then calls initData, and show or hide transactions call
 * fragmentShow or fragmentHide. Resume, pause, stop, destroy and activity results are forwarded to
 * their hooks inside a try block, so an exception there is printed or dropped rather than
 * crashing. The jumpToPage helpers start other activities with FLAG_ACTIVITY_CLEAR_TOP and can
 * finish the host afterwards.
 */
package com.jalrodex.yunkuaichong.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalrodex.yunkuaichong.views.interfaces.IBaseView;

public abstract class BaseFragment extends Fragment implements IBaseView {

    private static final String TAG = "BaseFragment";


    /**
     * Set in onAttach; the host must be a FragmentActivity or the cast throws.
     */
    protected FragmentActivity pActivity;
    /**
     * True and never changed here, so each lifecycle hook below runs inside try/catch.
     */
    private boolean mIsTryCatch = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(getClass().getSimpleName(), (savedInstanceState != null ? "有缓存" : "无缓存 ")
                + getId() + "hashcode" + hashCode() + " " + this.toString());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(layoutId(), container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pActivity = (FragmentActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("style", "onActivityCreated " + getClass().getSimpleName());
        // Runs after onCreateView, so initData can rely on the views set up in initViews.
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The framework calls this only when a transaction shows or hides the fragment, not on
        // resume or pause.
        if (hidden) {
            fragmentHide();
        } else {
            fragmentShow();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("style", "onResume " + getClass().getSimpleName());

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
    public void onPause() {
        super.onPause();
        Log.d("style", "onPause " + getClass().getSimpleName());
        if (mIsTryCatch) {
            try {
                pause();
            } catch (Exception e) {
            }
        } else {
            pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("style", "onStop " + getClass().getSimpleName());
        if (mIsTryCatch) {
            try {
                stop();
            } catch (Exception e) {
            }
        } else {
            stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("style", "onDestory " + getClass().getSimpleName());
        if (mIsTryCatch) {
            try {
                destroy();
            } catch (Exception e) {
            }
        } else {
            destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsTryCatch) {
            try {
                activityResult(requestCode, resultCode, data);
            } catch (Exception e) {
            }
        } else {
            activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 页面跳转
     *
     * @param cls       目标类
     * @param extras    参数
     * @param forResult 是否需要回调
     * @param code      回调码
     * @param isFinish  是否执行ACTIVITY finish()动作
     */
    public void jumpToPage(Class<?> cls, Bundle extras, boolean forResult, int code, boolean isFinish) {

        // A null target does nothing, and the host is not finished either.
        if (null == cls) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        // setFlags replaces any flags on the intent; with CLEAR_TOP an instance of the target
        // already in the task is brought forward and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != extras) {
            intent.putExtras(extras);
        }
        if (forResult) {
            // The fragment's own startActivityForResult is used, so the result comes back through
            // onActivityResult to activityResult with the same code.
            startActivityForResult(intent, code);
        } else {
            startActivity(intent);
        }
        if (isFinish) {
            // Finishing runs after the start call; getActivity() is null once the fragment is
            // detached, so this must be called while attached.
            getActivity().finish();
        }
    }

    protected void jumpToPage(Class<?> cls, Bundle extras, boolean isFinish, Class<?> pcls, boolean pIsFinish) {

        if (null == cls) {
            return;
        }


        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != extras) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (isFinish) {
            getActivity().finish();
        }

        // Either flag finishes the same host activity.
        if (pIsFinish) {
            getActivity().finish();
        }
    }

    public void jumpToPage(Class<?> cls, Bundle extras, boolean isFinish) {
        jumpToPage(cls, extras, false, 0, isFinish);
    }

    protected void jumpToPage(Class<?> cls) {
        jumpToPage(cls, null, false, 0, false);
    }

    @Override
    public void showProgress(String msg, boolean show) {

    }

    @Override
    public void hideProgress() {

    }

    protected abstract int layoutId();

    protected abstract void fragmentShow();

    protected abstract void fragmentHide();

    protected abstract void initViews(View contentView, Bundle savedInstanceState);

    protected abstract void initData();


    protected abstract void resume();

    protected void pause() {
    }

    protected abstract void stop();

    protected void destroy() {
    }

    protected void activityResult(int requestCode, int resultCode, Intent data) {

    }
}
