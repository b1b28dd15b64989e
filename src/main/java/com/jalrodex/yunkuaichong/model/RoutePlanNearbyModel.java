/*
 * Sends a user id and a list of route steps to a station-list endpoint and keeps the parsed
 * RoutePlanStationsResponse for getBean. The callback is told true after the result is stored and
 * false on failure, which keeps any earlier result.
 */
package com.jalrodex.yunkuaichong.model;

import com.google.gson.Gson;
import com.jalrodex.yunkuaichong.bean.RouteStep;
import com.jalrodex.yunkuaichong.model.bean.RoutePlanStationsResponse;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;

import java.util.HashMap;
import java.util.List;

public class RoutePlanNearbyModel extends BaseModel {
    private final static String TAG = "RoutePlanNearbyModel";
    private final static String url = BASE_URL + "/api/omp/mt/powerStation/queryStationListForLXGH";


    private RoutePlanStationsResponse bean;

    public RoutePlanStationsResponse getBean() {
        return bean;
    }

    public RoutePlanNearbyModel(IModelComplete complete) {
        mComplete = complete;
        mHttpClient = new MyOkHttpClient(this, 1, 0);
    }

    public void doGetStations(String userId, List<RouteStep> steps) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        // The steps travel as one JSON text value, not as a nested object. Gson turns an empty
        // list into [] and a null list into the text null.
        param.put("steps", new Gson().toJson(steps));
        mHttpClient.post(url, RoutePlanStationsResponse.class, param);
    }

    @Override
    protected void onResponseSuccess(Object response) {
        super.onResponseSuccess(response);

        bean = (RoutePlanStationsResponse) response;
        onComplete(true);
    }

    @Override
    protected void onResponseFailed(int errorCode, String throwable) {
        onComplete(false);
    }
}
