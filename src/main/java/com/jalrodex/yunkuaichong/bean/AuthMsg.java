/*
 * The code is set by either constructor, the open id and user id only by the three-argument one,
 * and action, token and carrier only through setters. Anything not set stays null.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 授权结果，以JSON交给H5
 */
public class AuthMsg {
    private String code;
    private String alipayOpenId;
    private String userId;
    private String action;
    private String token;
    private String carrier;

    public AuthMsg(String code) {
        this.code = code;
    }

    public AuthMsg(String code, String alipayOpenId, String userId) {
        this.code = code;
        this.alipayOpenId = alipayOpenId;
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
