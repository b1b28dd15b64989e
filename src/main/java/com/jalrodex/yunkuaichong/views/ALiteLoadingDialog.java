/*
 * A single app-wide loading dialog held in a static field: showDialog creates and shows it,
 * hideDialog dismisses and clears it, so at most one is tracked at a time. While shown it swallows
 * touch-downs and most keys, and lets Back close it only when it was made cancelable.
 */
package com.jalrodex.yunkuaichong.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.jalrodex.yunkuaichong.R;

public class ALiteLoadingDialog extends Dialog {

    //TAG
    private static final String TAG = "ALiteLoadingDialog";
    //static dialog
    private static ALiteLoadingDialog sDialog;
    private Context mContext = null;
    //view
    private ImageView mIvLoading = null;
    private TextView mTvMsg = null;
    private boolean mCanCanceled = false;

    private ALiteLoadingDialog(Context context){
        super(context, R.style.sy_dialog_loading);
        mContext = context;
    }

    /**
     * dialog
     * @param context context
     * @param msg msg
     * @param loadingImg 展示Dialog的资源
     * @param cancelable 是否可以被取消
     * @param cancelListener cancel listener
     */
    private ALiteLoadingDialog(Context context, String msg, @DrawableRes int loadingImg, boolean cancelable, Handler cancelListener) {
        super(context, R.style.sy_dialog_loading);
        mContext = context;
        mCanCanceled = cancelable;

        setContentView(R.layout.dialog_loading);
        mTvMsg = findViewById(R.id.tv_loading_msg);
        if (msg != null && msg.length() > 0) {
            mTvMsg.setText(msg);
        }
        setCancelable(mCanCanceled);
    }



    public static void showDialog(Context context, String msg, int loadingImg, boolean cancelable
            , Handler cancelListener) {
        Log.d("showloading",""+context);
        // A dialog already showing for the same context is kept as is, even if msg differs; one
        // from another context is dismissed and replaced.
        if (sDialog != null && sDialog.isShowing()) {
            if (context == sDialog.mContext) {
                Log.d("showloading",context+"same "+sDialog.mContext);
                return;
            } else {
                sDialog.dismiss();
            }
        }
        sDialog = new ALiteLoadingDialog(context, msg, loadingImg, cancelable, cancelListener);
        if (sDialog != null) {
            // show() can throw, for example when the context's window is gone; the error is
            // printed and sDialog still refers to the unshown dialog.
            try {
                sDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏 dialog
     */
    public static void hideDialog() {
        try {
            if (sDialog != null) {
                sDialog.dismiss();
            }
            // Cleared even when nothing was showing, so the next showDialog always builds a fresh
            // dialog.
            sDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down closes the dialog through hideDialog when cancelable and is consumed
        // otherwise; every other key except Home is consumed on key down.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mCanCanceled) {
                    hideDialog();
                } else {
                    return true;
                }

            } else if (event.getKeyCode() != KeyEvent.KEYCODE_HOME) {
                return true;
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Consuming every touch-down means taps never reach the content and never cancel the
        // dialog by touching outside it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }
}
