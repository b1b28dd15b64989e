/*
 * Requests one station's details for a user and picks between two station-info endpoints, based on
 * a native apiVersion item. The parsed StationDetailResponse is available through getBean once the
 * callback reports success; a failure leaves any earlier result untouched.
 */
package com.jalrodex.yunkuaichong.model;

import com.jalrodex.yunkuaichong.YkcJsApi;
import com.jalrodex.yunkuaichong.model.bean.StationDetailResponse;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;
import com.jalrodex.yunkuaichong.utils.Utils;

import java.util.HashMap;

public class GetStationDetailModel extends BaseModel {
    private final static String TAG = "GetStationDetailModel";
    private final static String url = BASE_URL + "/api/omp/mt/powerStation/queryStationInfoForShare";
    private final static String urlV1 = BASE_URL + "/api/omp/mt/powerStation/queryNewStationInfoForShare";

    private StationDetailResponse bean;

    public StationDetailResponse getBean() {
        return bean;
    }

    public GetStationDetailModel(IModelComplete complete) {
        mComplete = complete;
        mHttpClient = new MyOkHttpClient(this, 1, 0);
    }

    public void doGetStationDetail(String userId, String stationId) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("stationId", stationId);
        param.put("type", "0");
        param.put("terminalType", "1");

        YkcJsApi ykcJsApi = new YkcJsApi();
        String apiVersion = ykcJsApi.getNativeItem("apiVersion");
        // Strips double quotes from the stored value, so a quoted 1 reduces to 1 and still selects
        // the newer endpoint.
        if (!Utils.isStringEmpty(apiVersion) && apiVersion.contains("\""))
            apiVersion = apiVersion.replace("\"", "");
        // Only the exact text 1 counts as new. Any other value, including 2 or 1.0, falls back to
        // the older url.
        boolean isNew = "1".equals(apiVersion);

        // Both endpoints receive the same parameters and parse into the same response class; only
        // the path differs.
        mHttpClient.post(isNew ? urlV1 : url, StationDetailResponse.class, param);
    }

    @Override
    protected void onResponseSuccess(Object response) {
        super.onResponseSuccess(response);

        bean = (StationDetailResponse) response;
        onComplete(true);
    }

    @Override
    protected void onResponseFailed(int errorCode, String throwable) {
        onComplete(false);
    }
}
