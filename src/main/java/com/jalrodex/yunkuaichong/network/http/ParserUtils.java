/*
 * Parses JSON into the given class, using a fresh Gson for each call.
 */
package com.jalrodex.yunkuaichong.network.http;

import com.google.gson.Gson;

/**
 * json解析
 */
public class ParserUtils {

    /**
     * 解析失败或内容为空时返回null
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
