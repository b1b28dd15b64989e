/*
 * An unchangeable pair of scanned or typed content and its type, set only by the constructor.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 扫码结果，type为scan或input
 */
public class ScanResultBean {
    private String content;
    private String type;

    public ScanResultBean(String content, String type) {
        this.content = content;
        this.type = type;
    }
}
