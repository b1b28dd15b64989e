package com.jalrodex.yunkuaichong.network.http;

/**
 * http请求结果回调，子类覆盖需要的方法
 */
public abstract class MyHttpResponseListener {

    /**
     * 请求成功，返回原始内容
     */
    protected void onResponseSuccess(String response) {
    }

    /**
     * 请求成功，返回解析好的对象
     */
    protected void onResponseSuccess(Object response) {
    }

    /**
     * 请求失败
     */
    protected void onResponseFailed(int statusCode, String response) {
    }
}
