package com.jalrodex.yunkuaichong.views.interfaces;

/**
 * Common view calls: show and hide the progress dialog.
 */
public interface IBaseView {
    public void showProgress(String msg, boolean cancelable);
    public void hideProgress();
}
