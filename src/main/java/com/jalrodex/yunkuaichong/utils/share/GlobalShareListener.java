/*
 * Keeps a single share callback in a static field; each set replaces the previous one.
 */
package com.jalrodex.yunkuaichong.utils.share;

/**
 * 保存当前分享的回调，新的分享会替换旧的
 */
public class GlobalShareListener {
    private static ShareListener listener;

    public static ShareListener getListener() {
        return listener;
    }

    public static void setListener(ShareListener listener) {
        GlobalShareListener.listener = listener;
    }
}
