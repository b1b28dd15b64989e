/*
 * Posts a pile name to the gun-number lookup endpoint, together with fixed terminal, version and
 * charge-type fields. Success stores the parsed CheckSNResponse for getBean and then notifies the
 * callback with true; failure only notifies with false.
 */
package com.jalrodex.yunkuaichong.model;

import com.jalrodex.yunkuaichong.model.bean.CheckSNResponse;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;

import java.util.HashMap;

public class CheckSNModel extends BaseModel {
    private final static String TAG = "CheckSNModel";
    private final static String url = BASE_URL + "/api/omp/mt/pile/getGunNoByGunName";

    private CheckSNResponse bean;

    /**
     * Null until the first successful response, and a later failure does not clear an earlier
     * result.
     */
    public CheckSNResponse getBean() {
        return bean;
    }

    public CheckSNModel(IModelComplete complete) {
        mComplete = complete;
        mHttpClient = new MyOkHttpClient(this, 1, 0);
    }

    public void doCheckSn(String pileName) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("terminalType", "android");
        param.put("h5VersionNo", "23.09.19.01");
        param.put("chargeType", "1000197");
        param.put("pileName", pileName);
        mHttpClient.post(url, CheckSNResponse.class, param);
    }

    @Override
    protected void onResponseSuccess(Object response) {
        super.onResponseSuccess(response);

        bean = (CheckSNResponse) response;
        onComplete(true);
    }

    @Override
    protected void onResponseFailed(int errorCode, String throwable) {
        onComplete(false);
    }
}
