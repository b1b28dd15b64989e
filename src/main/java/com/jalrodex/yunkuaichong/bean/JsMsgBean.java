/*
 * The setters return this so that calls chain, e.g. new JsMsgBean().code(c).message(m).
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 返回给JS的结果，code默认为success
 */
public class JsMsgBean {
    private String code = "success";
    private String message;

    public JsMsgBean code(String code) {
        this.code = code;
        return this;
    }

    public JsMsgBean message(String message) {
        this.message = message;
        return this;
    }
}
