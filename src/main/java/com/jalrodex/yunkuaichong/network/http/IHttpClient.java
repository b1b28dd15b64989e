/*
 * Declares the calls an HTTP client offers: GET by URL alone or with query parameters, and POST
 * with a parameter map or a ready JSON string, optionally with a token and a response class to
 * parse into.
 */
package com.jalrodex.yunkuaichong.network.http;

import java.util.HashMap;

/**
 * http请求接口
 *
 */
public interface IHttpClient {

    public void get(String url);

    public void get(String url, Class<?> clazzResponse, HashMap<String, String> hMapParams);

    public void post(String url, Class<?> clazzResponse, HashMap<String, Object> hMapParams);

    public void post(String url, Class<?> clazzResponse, HashMap<String, Object> hMapParams, String securityToken);

    public void post(String url, Class<?> clazzResponse, String jsonStrParams, String accessToken);

}
