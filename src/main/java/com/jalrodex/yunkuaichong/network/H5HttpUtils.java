/*
 * Runs an HTTP POST described by a JSON string, such as one sent from a web page, and reports the
 * outcome to the HttpResponseListener given at construction. doRequest parses the JSON into url,
 * token and data. It rejects the request before any network work when parsing fails or url or data
 * is empty. Otherwise it posts the data unchanged as the body through a MyOkHttpClient, whose
 * callbacks pass either the response text or a "status:body" failure text on to the listener.
 */
package com.jalrodex.yunkuaichong.network;

import com.jalrodex.yunkuaichong.bean.H5HttpRequest;
import com.jalrodex.yunkuaichong.network.http.MyHttpResponseListener;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;
import com.jalrodex.yunkuaichong.network.http.ParserUtils;
import com.jalrodex.yunkuaichong.network.http.PostEntry;
import com.jalrodex.yunkuaichong.utils.Utils;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class H5HttpUtils {

    /**
     * http响应监听回调
     */
    private HttpResponseListener responseListener;

    public H5HttpUtils(HttpResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * 执行http请求
     */
    public void doRequest(String paramsJson) {

        H5HttpRequest httpRequest = ParserUtils.parseJson(paramsJson, H5HttpRequest.class);
        int is_sec = 0;
        int is_zip = 0;
        // A null result means the JSON could not be parsed; the listener hears of it at once, on
        // the calling thread.
        if (httpRequest == null) {
            responseListener.onFailed("请求参数错误");
            return;
        }
        String url = httpRequest.getUrl();
        String token = httpRequest.getToken();
        String strData = httpRequest.getData();

        // Both url and data are required, but the token may be empty, in which case no
        // Authorization header is sent.
        if (Utils.isStringEmpty(url) || Utils.isStringEmpty(strData)) {
            responseListener.onFailed("请求参数错误");
            return;
        }

        MyOkHttpClient okHttpClient = new MyOkHttpClient(new MyHttpResponseListener() {
            @Override
            protected void onResponseSuccess(String response) {
                super.onResponseSuccess(response);
                responseListener.onSuccess(response);
            }

            //请求失败
            @Override
            protected void onResponseFailed(int statusCode, String response) {
                // The failure text joins status and body, e.g. 500 with body "err" gives
                // "500:err"; a non-200 raw body arrives as null, giving "404:null".
                responseListener.onFailed("" + statusCode + ":" + response);
            }
        }, is_sec, is_zip);
        // A null response class makes MyOkHttpClient hand back the raw body string; the call runs
        // on MyTask's pool and the callbacks above run on the main thread.
        okHttpClient.post(url, null, strData, token);
    }

    /**
     * Returns null for null params; otherwise the PostEntry's JSON text becomes an
     * application/json body.
     */
    private static Request buildPostRequest(String url, PostEntry params) {
        if (params == null) {
            return null;
        }
        okhttp3.RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), params.params2Json());
        Request request = new Request.Builder()
                .url(url)//请求的url
                .post(requestBody)
                .build();

        return request;
    }

    /**
     * http响应接口
     */
    public interface HttpResponseListener {
        /**
         * 请求成功回调
         */
        public void onSuccess(String strResponse);

        /**
         * 请求失败回调
         */
        public void onFailed(String strFailedResponse);
    }
}
