/*
 * Checks a charging gun serial number through CheckSNModel and reports either a gun number or an
 * error to the view. checkSn starts the model request, and the model later calls onCompleted,
 * which reads the model's bean.
 */
package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.jalrodex.yunkuaichong.model.CheckSNModel;
import com.jalrodex.yunkuaichong.model.bean.CheckSNResponse;
import com.jalrodex.yunkuaichong.views.interfaces.ICheckSNView;

public class CheckSNPresenter extends BasePresenter{
    private ICheckSNView view;
    private CheckSNModel model;

    public CheckSNPresenter(Context context, ICheckSNView view) {
        this.context = context;
        this.view = view;
        model = new CheckSNModel(this);
    }

    public void checkSn(String gunSn) {
        model.doCheckSn(gunSn);
    }

    @Override
    public void onCompleted(boolean result) {
        if (!result) {
            view.onCheckSNFailed("网络异常，请重试");
            return;
        }

        CheckSNResponse bean = model.getBean();
        // The bean is read without a null check once the request has succeeded.
        String gunNo = bean.getGunNo();
        // A null gunNo and an empty gunNo both count as failure and pass the server's resultDesc.
        // For example, "" leads to onCheckSNFailed(resultDesc).
        if (gunNo == null) {
            view.onCheckSNFailed(bean.getResultDesc());
        } else {
            if (gunNo.length() > 0) {
                view.onCheckSNSuccess(bean.getGunNo());
            } else {
                view.onCheckSNFailed(bean.getResultDesc());
            }
        }
    }
}
