/*
 * Holds one label name string, exposed only through a getter.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 站点标签
 */
public class TagInfo {
    private String labelName;

    public String getLabelName() {
        return labelName;
    }
}
