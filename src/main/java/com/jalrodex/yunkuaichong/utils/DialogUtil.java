/*
 * Builds the app's alert dialogs from string resources. Each dialog is non-cancelable, so it
 * closes only through its buttons, which report to the caller's listener. showTipDlg switches to
 * the UI thread itself, while showPrivacy and showUpdateDialog create the dialog directly and must
 * be called on the main thread. The update dialog can also save a skip flag in preferences.
 */
package com.jalrodex.yunkuaichong.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.bean.UpdateInfo;
import com.jalrodex.yunkuaichong.model.bean.UpgradeReponse;

/**
 * 对话框：提示、隐私政策、版本更新
 */
public class DialogUtil {

    /**
     * 提示对话框，有确定和取消按钮
     */
    public static void showTipDlg(Activity activity, String tip, OnDialogListener listener) {
        // The two-argument form always shows the cancel button.
        showTipDlg(activity, tip, true, listener);
    }

    /**
     * 提示对话框
     *
     * @param showCancel 是否显示取消按钮
     */
    public static void showTipDlg(final Activity activity, final String tip, final boolean showCancel, final OnDialogListener listener) {
        // Posting through runOnUiThread lets callers on worker threads show the tip.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setCancelable(false) means the back key does not close it, so a listener call
                // always comes from a button.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.dlg_tip_title)
                        .setMessage(tip)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A null listener is allowed; the button then just closes the
                                // dialog.
                                if (listener != null) {
                                    // getButton(which) passes the tapped button view to the
                                    // listener.
                                    listener.onOkClick(((AlertDialog) dialog).getButton(which));
                                }
                            }
                        });
                if (showCancel) {
                    builder.setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onCancelClick(((AlertDialog) dialog).getButton(which));
                            }
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /**
     * 隐私政策对话框，同意/不同意
     */
    public static void showPrivacy(Activity activity, String url, final OnDialogListener listener) {
        // Unlike showTipDlg, listener is used without a null check, so a listener is required
        // here.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dlg_privacy_title)
                .setMessage(activity.getString(R.string.dlg_privacy_message, url))
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_privacy_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOkClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .setNegativeButton(R.string.dlg_privacy_disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
        // The message view exists only after show(). Linkify turns web addresses in the text into
        // links, and LinkMovementMethod makes them respond to taps.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            Linkify.addLinks(message, Linkify.WEB_URLS);
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 版本更新对话框。强制更新时不能取消。
     *
     * @param canSkip 取消时是否记住跳过该版本
     */
    public static void showUpdateDialog(final Activity activity, UpgradeReponse response, final boolean canSkip, final OnUpgradeListener listener) {
        // response.getData() is expected to be non-null, since info is read right away.
        final UpdateInfo info = response.getData();
        // Only the exact string "1" forces the update; null or any other value allows postponing.
        boolean force = "1".equals(info.getIsForceUpdateFlag());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dlg_update_title, info.getVersionNo()))
                .setMessage(info.getVersionDesc())
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.goUpgrade(info.getReleaseUrl());
                    }
                });
        // A forced update gets no negative button, and with cancel disabled, the user can only
        // choose to update.
        if (!force) {
            builder.setNegativeButton(canSkip ? R.string.dlg_update_skip : R.string.dlg_update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (canSkip) {
                        // The flag is stored under "skip_" plus the version number, so version
                        // "2.1.0" gives key "skip_2.1.0". This happens only when canSkip is true.
                        PreferencesUtil.saveBoolean(activity, "skip_" + info.getVersionNo(), true);
                    }
                    listener.skipUpgrade();
                }
            });
        }
        builder.show();
    }
}
