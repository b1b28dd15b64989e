/*
 * Shared base for the request models, holding the completion callback and HTTP client that each
 * subclass sets in its constructor.
 */
package com.jalrodex.yunkuaichong.model;

import com.jalrodex.yunkuaichong.network.http.IHttpClient;
import com.jalrodex.yunkuaichong.network.http.MyHttpResponseListener;

public abstract class BaseModel extends MyHttpResponseListener {
    private static final String TAG = "BasePresenter";
    /**
     * Subclass url constants copy this value when their class loads, so a later change only
     * reaches urls built afterwards.
     */
    public static String BASE_URL = System.getProperty("ykc.baseUrl", "https://charging-service.example");
    protected IModelComplete mComplete;
    protected IHttpClient mHttpClient;

    protected void onComplete(boolean success) {
        if (null != mComplete) mComplete.onCompleted(success);
    }

}
