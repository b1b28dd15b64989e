package com.jalrodex.yunkuaichong.views.interfaces;

import com.jalrodex.yunkuaichong.bean.StationInfo;

import java.util.List;

/**
 * Receives the stations along a route, or a failure message.
 */
public interface IGetRouteNearbyStationsView extends IBaseView {
    public void onGetStationsSuccess(List<StationInfo> stations);
    public void onGetStationsFailed(String err);
}
