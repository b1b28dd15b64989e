/*
 * Response base holding the result code and description as strings, extended by the response
 * classes.
 */
package com.jalrodex.yunkuaichong.network.http;

/**
 * 接口返回的公共部分：resultCode为"0"表示成功，resultDesc为描述
 */
public class BaseBean {
    private String resultCode;
    private String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
