package com.jalrodex.yunkuaichong.model.bean;

import com.google.gson.annotations.SerializedName;
import com.jalrodex.yunkuaichong.bean.StationInfo;
import com.jalrodex.yunkuaichong.network.http.BaseBean;

import java.util.List;

public class RoutePlanStationsResponse extends BaseBean {
    /**
     * The JSON data array of stations along the route. It stays null when the response has no
     * data field.
     */
    @SerializedName("data")
    private List<StationInfo> stations;

    public List<StationInfo> getStations() {
        return stations;
    }
}
