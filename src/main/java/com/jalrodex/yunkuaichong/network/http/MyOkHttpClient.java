/*
 * Performs one GET or POST with OkHttp on MyTask's thread pool and reports the result on the main
 * thread to a MyHttpResponseListener. Each public get or post stores the URL, body JSON, token and
 * response class in fields, then calls start(). doWork executes the call, records statusCode, and
 * either keeps the raw body or parses it into a BaseBean. completeWork then chooses success or
 * failure from those fields. Each get or post overwrites only some of these fields, so a call's
 * outcome depends on what earlier calls on the same instance left behind.
 */
package com.jalrodex.yunkuaichong.network.http;

import com.google.gson.Gson;
import com.jalrodex.yunkuaichong.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MyOkHttpClient extends MyTask implements IHttpClient {
    private static final String TAG = "MyOkHttpClient";

    private OkHttpClient mOkHttpClient;

    private MyHttpResponseListener mListener;

    private int mIsZip;
    private int mIsSec;// 是否加密

    private int mRequestType;// 请求类型，0:get，1:post

    private String mUrl;// url
    private Class<?> mClazzResponse;// 返回解析类
    private String strResponse;// 返回参数
    /**
     * Stays -1 when the call throws before any response, so a network error reaches the listener
     * as onResponseFailed(-1, exception message).
     */
    private int statusCode = -1; // 状态码
    private BaseBean mObjectResult;// 解析好的类

    /**
     * Sent as the POST body; for GET it is only recorded, since the parameters travel in the URL.
     */
    private String jsonParams;
    private String token;

    /**
     * Starts as GET (type 0), and each instance builds its own OkHttpClient.
     */
    public MyOkHttpClient(MyHttpResponseListener listener, int is_sec, int is_zip) {
        mRequestType = 0;
        mIsSec = is_sec;
        mIsZip = is_zip;
        mOkHttpClient = new OkHttpClient();
        mListener = listener;
    }

    @Override
    public void get(String url) {
        mUrl = url;
        start();
    }

    @Override
    public void get(String url, Class<?> clazzResponse, HashMap<String, String> hMapParams) {
        // The parameters travel in the query string, e.g. url?id=7.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (hMapParams != null) {
            for (Map.Entry<String, String> param : hMapParams.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        mUrl = urlBuilder.build().toString();
        Gson gson = new Gson();
        jsonParams = gson.toJson(hMapParams);
        mClazzResponse = clazzResponse;
        start();
    }

    @Override
    public void post(String url, Class<?> clazzResponse, HashMap<String, Object> hMapParams) {
        mUrl = url;
        mClazzResponse = clazzResponse;
        mRequestType = 1;

        Gson gson = new Gson();
        jsonParams = gson.toJson(hMapParams);
        start();
    }

    @Override
    public void post(String url, Class<?> clazzResponse, HashMap<String, Object> hMapParams, String accessToken) {
        mUrl = url;
        mClazzResponse = clazzResponse;
        mRequestType = 1;

        Gson gson = new Gson();
        jsonParams = gson.toJson(hMapParams);
        token = accessToken;
        start();
    }

    @Override
    public void post(String url, Class<?> clazzResponse, String jsonStrParams, String accessToken) {
        mUrl = url;
        mClazzResponse = clazzResponse;
        mRequestType = 1;

        jsonParams = jsonStrParams;
        token = accessToken;
        start();
    }

    @Override
    protected void doWork() {
        String response = null;
        try {
            mObjectResult = null;
            if (mRequestType == 0) {
                response = getAsync(mUrl);
            } else if (mRequestType == 1) {
                response = postAsync(mUrl, token, jsonParams);
            }
            // Without a response class (a page's request, say) the body is handed on as it came.
            if (mClazzResponse == null) {
                // A non-200 raw body is dropped, e.g. a 404 with body "not found" reaches the
                // listener as onResponseFailed(404, null).
                strResponse = statusCode == 200 ? response : null;
                return;
            }

            doParserResponse(response);
        } catch (Exception e) {
            // Besides a body handed on as it came, only exceptions set strResponse. An empty body
            // therefore fails with strResponse null and the real status code.
            strResponse = e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    protected void completeWork() {
        if (mListener == null) {
            return;
        }

        if (mClazzResponse == null) {
            if (statusCode != 200) {
                mListener.onResponseFailed(statusCode, strResponse);
            } else {
                mListener.onResponseSuccess(strResponse);
            }
        } else {
            // 结果为空或状态码不是200，返回错误信息
            if (mObjectResult == null || statusCode != 200) {
                mListener.onResponseFailed(statusCode, strResponse);
            } else {
                // Success needs status 200 and a result. doParserResponse substitutes an empty
                // instance when parsing fails, so a 200 body that is not JSON still succeeds.
                mListener.onResponseSuccess(mObjectResult);
            }
        }
    }

    @Override
    protected void cancelWork() {

    }

    /**
     * call.execute() blocks the pool thread until the response arrives, and body().string() reads
     * the whole body into memory and closes it.
     */
    private String getAsync(String url) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)//请求的url
                .build();
        okhttp3.Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        statusCode = response.code();
        return response.body().string();
    }

    private String postAsync(String url, PostEntry entry) throws IOException {
        okhttp3.Request request = buildPostRequest(url, entry);
        okhttp3.Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        statusCode = response.code();
        return response.body().string();
    }

    /**
     * Takes the Authorization value from the token field rather than a parameter.
     */
    private Request buildPostRequest(String url, PostEntry params) {
        if (params == null) {
            return null;
        }
        okhttp3.RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), params.params2Json());
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        if (!Utils.isStringEmpty(token)) {
            requestBuilder = requestBuilder.url(url)//请求的url
                    .addHeader("Authorization", token)
                    .post(requestBody);
        } else {
            requestBuilder = requestBuilder.url(url)//请求的url
                    .post(requestBody);
        }

        okhttp3.Request request = requestBuilder.build();
        return request;
    }

    private String postAsync(String url, String token, String json) throws IOException {
        okhttp3.Request request = buildPostRequest(url, token, json);
        request.headers();

        okhttp3.Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        statusCode = response.code();
        return response.body().string();
    }

    /**
     * The token is sent exactly as given, e.g. "abc" yields "Authorization: abc" with no scheme
     * prefix.
     */
    private Request buildPostRequest(String url, String token, String json) {
        if (json == null) {
            return null;
        }
        okhttp3.RequestBody requestBody = FormBody.create(MediaType.parse("application/json;charset=utf-8"), json);

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        if (!Utils.isStringEmpty(token)) {
            requestBuilder = requestBuilder.url(url)//请求的url
                    .addHeader("Authorization", token)
                    .post(requestBody);
        } else {
            requestBuilder = requestBuilder.url(url)//请求的url
                    .post(requestBody);
        }
        okhttp3.Request request = requestBuilder.build();
        return request;
    }

    /**
     * 获取json对应key 的值
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static String reJSONObjectStr(JSONObject jsonObject, String key) {
        String str = null;
        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(key)) {
                    str = jsonObject.getString(key);
                }
            }
        } catch (Exception e) {
        }

        return str;
    }

    /**
     * 获取json对应key 的值，
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean reJSONObjcetBoolean(JSONObject jsonObject, String key) {
        boolean returnValue = false;
        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(key)) {
                    returnValue = jsonObject.getBoolean(key);
                }
            }
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * 获取json对应key 的值，
     *
     * @param jsonObject
     * @param key
     * @return
     */
    public static int reJSONObjectInt(JSONObject jsonObject, String key) {
        int returnValue = 0;
        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(key)) {
                    returnValue = jsonObject.getInt(key);
                }
            }
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * 获取json对应key 的值，
     *
     * @param jsonObject
     * @param key
     * @return
     *
     */
    public static long reJSONObjectLong(JSONObject jsonObject, String key) {
        long returnValue = 0;
        try {
            if (jsonObject != null) {
                if (!jsonObject.isNull(key)) {
                    returnValue = jsonObject.getLong(key);
                }
            }
        } catch (Exception e) {
        }

        return returnValue;
    }

    /**
     * An empty body leaves mObjectResult null, so completeWork reports failure. mClazzResponse
     * must be a BaseBean subclass with an accessible no-argument constructor; otherwise the cast
     * or newInstance throws, and doWork's catch stores the message in strResponse.
     */
    private void doParserResponse(String response) throws Exception {
        if (Utils.isStringEmpty(response)) {
            return;
        }

        mObjectResult = (BaseBean) ParserUtils.parseJson(response, mClazzResponse);
        if (mObjectResult == null) {
            mObjectResult = (BaseBean) mClazzResponse.newInstance();
        }
    }
}
