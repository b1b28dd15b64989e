/*
 * Callback reporting a share's success, or its failure with a message.
 */
package com.jalrodex.yunkuaichong.utils.share;

/**
 * 分享结果回调
 */
public interface ShareListener {
    public void onShareSuccess();
    public void onShareFailed(String msg);
}
