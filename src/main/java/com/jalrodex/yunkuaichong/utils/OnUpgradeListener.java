/*
 * Callback for an upgrade prompt: skip it, or go ahead with the given URL.
 */
package com.jalrodex.yunkuaichong.utils;

/**
 * 升级对话框回调
 */
public interface OnUpgradeListener {
    public void skipUpgrade();
    public void goUpgrade(String url);
}
