/*
 * Callback pair for a dialog's OK and cancel buttons, each receiving the clicked view.
 */
package com.jalrodex.yunkuaichong.utils;

import android.view.View;

/**
 * 对话框按钮回调
 */
public interface OnDialogListener {
    public void onOkClick(View view);
    public void onCancelClick(View view);
}
