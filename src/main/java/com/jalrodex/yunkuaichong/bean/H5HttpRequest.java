/*
 * A read-only request from the web page, made of a URL, a token and a data string, with getters
 * but no setters.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * H5发起的http请求参数
 */
public class H5HttpRequest {
    private String url;
    private String token;
    private String data;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getData() {
        return data;
    }
}
