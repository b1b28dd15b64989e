/*
 * Holds one image string, exposed only by a getter.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 开屏广告
 */
public class Advertisting {
    private String image;

    public String getImage() {
        return image;
    }
}
