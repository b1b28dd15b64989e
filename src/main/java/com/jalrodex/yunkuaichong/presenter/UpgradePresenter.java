/*
 * Asks the model whether an upgrade exists for the given version and reports the answer to the
 * view. onCompleted counts as success only a result code of "0" that comes with data. Any other
 * response, or a failed request, reports "check upgrade failed".
 */
package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.jalrodex.yunkuaichong.model.UpgradeModel;
import com.jalrodex.yunkuaichong.model.bean.UpgradeReponse;
import com.jalrodex.yunkuaichong.views.interfaces.IUpgradeView;

public class UpgradePresenter extends BasePresenter{
    private IUpgradeView view;
    private UpgradeModel model;
    long startTime;

    public UpgradePresenter(Context context, IUpgradeView view) {
        this.context = context;
        this.view = view;
        model = new UpgradeModel(this);
    }

    public void doCheckUpgrde(String version) {
        // The request start time is recorded here and is not read anywhere in this class.
        startTime = System.currentTimeMillis();

        model.doCheckUpgrade(version);
    }

    @Override
    public void onCompleted(boolean result) {
        if (!result) {
            view.onGetUpgradeFailed("check upgrade failed");
            return;
        }

        UpgradeReponse bean = model.getBean();

        if (bean != null && "0".equals(bean.getResultCode()) && bean.getData()!=null) {
            // An isUpdate of "1" gives true. Any other value, including null, gives false, and the
            // full bean goes to the view either way.
            view.onGetUpgradeSuccess("1".equals(bean.getData().getIsUpdate()), bean);
        } else {
            view.onGetUpgradeFailed("check upgrade failed");
        }
    }
}
