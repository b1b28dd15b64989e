package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.jalrodex.yunkuaichong.model.AdvertisingModel;
import com.jalrodex.yunkuaichong.model.bean.AdvertisingResponse;
import com.jalrodex.yunkuaichong.utils.TypeConvert;
import com.jalrodex.yunkuaichong.views.interfaces.IGetAdvertisingView;

/**
 * Asks the model for a user's adverts and passes either the list or a failure to the view.
 */
public class AdvertisingPresenter extends BasePresenter {
    private IGetAdvertisingView view;
    private AdvertisingModel model;

    public AdvertisingPresenter(Context context, IGetAdvertisingView view) {
        this.context = context;
        this.view = view;
        model = new AdvertisingModel(this);
    }

    public void getAdvertising(String userId) {
        // The user id arrives as text and is converted with TypeConvert.toInt before the request
        // is made.
        int numericUserId = TypeConvert.toInt(userId);
        model.doGetAdvertising(numericUserId);
    }

    @Override
    public void onCompleted(boolean result) {
        // A failed request and a missing response body report the same failure text.
        if (!result) {
            view.onGetAdvertisingFailed("get advertising failed");
            return;
        }

        AdvertisingResponse bean = model.getBean();
        if (bean != null) {
            view.onGetAdvertisingSuccess(bean.getAdvertisings());
        } else {
            view.onGetAdvertisingFailed("get advertising failed");
        }
    }
}
