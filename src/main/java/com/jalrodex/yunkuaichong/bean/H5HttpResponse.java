/*
 * Wraps a single data string, set through its one setter.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 返回给H5的http请求结果
 */
public class H5HttpResponse {
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
