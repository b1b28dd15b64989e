package com.jalrodex.yunkuaichong.views.interfaces;

/**
 * Receives the result of a login.
 */
public interface ILoginView extends IBaseView {
    public void onLoginSuccess();
    public void onLoginFailed(String err);
}
