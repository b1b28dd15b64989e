/*
 * The read-only fields of a WeChat prepay order: app id, merchant id, prepay id, nonce, timestamp
 * and signature, all strings with getters only.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 微信预支付订单
 */
public class WXPrepareOrderResult {
    private String appId;
    private String mchId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getMchId() {
        return mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
