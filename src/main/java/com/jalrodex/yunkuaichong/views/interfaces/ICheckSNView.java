package com.jalrodex.yunkuaichong.views.interfaces;

/**
 * Receives the gun number found for a pile name, or a failure message.
 */
public interface ICheckSNView {
    public void onCheckSNSuccess(String gunNo);
    public void onCheckSNFailed(String err);
}
