/*
 * Drives a dialog's progress display: a bar view whose width follows the progress, a percent
 * label, and dismissal of the dialog. Any of the three views may be null and is then skipped.
 */
package com.jalrodex.yunkuaichong.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.utils.Utils;

public class ProgressView {

    private AlertDialog dialog;
    private TextView tvProgress;
    private TextView tvPrecent;
    private Context mContext;

    public ProgressView(Context context, AlertDialog dialog, TextView tvProgress, TextView tvPrecent) {
        this.mContext = context;
        this.dialog = dialog;
        this.tvProgress = tvProgress;
        this.tvPrecent = tvPrecent;
    }

    public void showProgress(int progress) {
        if (tvProgress != null) {
            ViewGroup.LayoutParams params = tvProgress.getLayoutParams();
            // The bar's width is a share of the screen width. For example, 1080 px at progress 40
            // gives 432 px.
            params.width = (int) (Utils.getScreenWidth(mContext) * progress / 100.0);
            tvProgress.setLayoutParams(params);
        }
        if (tvPrecent != null) {
            tvPrecent.setText(progress + "%");
        }
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
