package com.jalrodex.yunkuaichong.views.interfaces;

import com.jalrodex.yunkuaichong.model.bean.StationDetailResponse;

/**
 * Receives a station's detail, or a failure message.
 */
public interface IGetStationDetailView extends IBaseView {
    public void onGetStationDetailSuccess(StationDetailResponse response);
    public void onGetStationDetailFailed(String err);
}
