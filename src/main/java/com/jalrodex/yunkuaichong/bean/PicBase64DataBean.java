/*
 * Carries one base64 string, set only by the constructor.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 图片的base64数据
 */
public class PicBase64DataBean {
    private String base64Data;

    public PicBase64DataBean(String base64Data) {
        this.base64Data = base64Data;
    }
}
