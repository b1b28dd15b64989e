/*
 * View callbacks that report whether an app upgrade is needed, or why the upgrade check failed.
 */
package com.jalrodex.yunkuaichong.views.interfaces;

import com.jalrodex.yunkuaichong.model.bean.UpgradeReponse;

public interface IUpgradeView extends IBaseView {

    public void onGetUpgradeSuccess(boolean needUpgrade, UpgradeReponse response);
    public void onGetUpgradeFailed(String err);
}
