/*
 * Holds one content string, which can only be set.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 本地缓存的一项内容
 */
public class ItemBean {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
