/*
 * Loads a station's details for a user and shows a progress indicator while the request runs.
 * getStationDetail shows progress and starts the model request. onCompleted hides the progress
 * first on every path, then passes the model's bean to the view, or reports a failure when the
 * request failed or the bean is null.
 */
package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.jalrodex.yunkuaichong.bean.ChargePrice;
import com.jalrodex.yunkuaichong.bean.CouponInfo;
import com.jalrodex.yunkuaichong.bean.PriceData;
import com.jalrodex.yunkuaichong.model.GetStationDetailModel;
import com.jalrodex.yunkuaichong.model.bean.StationDetailResponse;
import com.jalrodex.yunkuaichong.views.interfaces.IGetStationDetailView;

public class GetStationDetailPresenter extends BasePresenter{
    private IGetStationDetailView view;
    private GetStationDetailModel model;

    public GetStationDetailPresenter(Context context, IGetStationDetailView view) {
        this.context = context;
        this.view = view;
        model = new GetStationDetailModel(this);
    }

    public void getStationDetail(String userId, String stationId) {
        // The progress indicator is shown with an empty message and a false flag, and onCompleted
        // hides it again.
        view.showProgress("", false);
        model.doGetStationDetail(userId, stationId);
    }

    @Override
    public void onCompleted(boolean result) {
        view.hideProgress();
        if (!result) {
            view.onGetStationDetailFailed("get advertising failed");
            return;
        }

        StationDetailResponse bean = model.getBean();

        if (bean != null) {
            view.onGetStationDetailSuccess(bean);
        } else {
            view.onGetStationDetailFailed("get advertising failed");
        }
    }

    /**
     * Builds fixed PriceData: the ykc price has clearing "10", an empty scribing price and normal
     * "10"; the station price has clearing "32", scribing "20" and an empty normal price.
     */
    private PriceData mockPriceData() {
        PriceData priceData = new PriceData();
        priceData.setYkcPrice(buildPrice("10", "", "10"));
        priceData.setStationPrice(buildPrice("32", "20", ""));
        return priceData;
    }

    /**
     * Every price built here carries the same coupon, with an empty id, face value "10" and the
     * name "优惠券".
     */
    private ChargePrice buildPrice(String clearing, String scribing, String normal) {
        ChargePrice chargePrice = new ChargePrice();
        chargePrice.setClearingPrice(clearing);
        chargePrice.setScribingPrice(scribing);
        chargePrice.setNormalPrice(normal);
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.setCouponId("");
        couponInfo.setCouponFaceValue("10");
        couponInfo.setCouponName("优惠券");
        chargePrice.setCouponInfo(couponInfo);

        return chargePrice;
    }

}
