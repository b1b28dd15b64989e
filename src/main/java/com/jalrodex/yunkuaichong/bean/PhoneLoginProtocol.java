/*
 * Pairs a protocol's display name and URL, fixed at construction. It is Serializable with a fixed
 * serialVersionUID, so it can be put into an Intent or Bundle.
 */
package com.jalrodex.yunkuaichong.bean;

import java.io.Serializable;

/**
 * 一键登录页展示的协议
 */
public class PhoneLoginProtocol implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String url;

    public PhoneLoginProtocol(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
