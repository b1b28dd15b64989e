/*
 * Fetches advertisements by posting a fixed query, plus an optional user id, to the marketing
 * endpoint. The constructor wires the callback and an HTTP client that reports back into this
 * object. On success the parsed response is stored for getBean before the callback fires; on
 * failure only the callback fires, so an earlier result stays in place.
 */
package com.jalrodex.yunkuaichong.model;

import com.jalrodex.yunkuaichong.model.bean.AdvertisingResponse;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;

import java.util.HashMap;

public class AdvertisingModel extends BaseModel {
    private final static String TAG = "AdvertisingModel";
    private final static String url = BASE_URL + "/mt/route/marketing/app/advertisement/queryAdvertisementList";

    private AdvertisingResponse bean;

    public AdvertisingResponse getBean() {
        return bean;
    }

    public AdvertisingModel(IModelComplete complete) {
        mComplete = complete;
        mHttpClient = new MyOkHttpClient(this, 1, 0);
    }

    public void doGetAdvertising(int user) {
        HashMap<String, Object> param = new HashMap<>();
        // A user of zero or below leaves the userId field out of the request entirely.
        if (user > 0) {
            param.put("userId", user);
        }
        param.put("launchType", "2");
        param.put("launchTerminalType", "1");
        param.put("adNum", 1);
        mHttpClient.post(url, AdvertisingResponse.class, param);
    }

    @Override
    protected void onResponseSuccess(Object response) {
        super.onResponseSuccess(response);

        bean = (AdvertisingResponse) response;
        onComplete(true);
    }

    @Override
    protected void onResponseFailed(int errorCode, String throwable) {
        onComplete(false);
    }
}
