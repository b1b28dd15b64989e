/*
 * A price set whose clearing, scribing and normal prices are kept as strings with getters and
 * setters, plus a coupon that can only be set. Any numeric use of the prices needs parsing first.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 充电价格
 */
public class ChargePrice {
    private String clearingPrice;
    private String scribingPrice;
    private String normalPrice;
    private CouponInfo couponInfo;

    public String getClearingPrice() {
        return clearingPrice;
    }

    public void setClearingPrice(String clearingPrice) {
        this.clearingPrice = clearingPrice;
    }

    public String getScribingPrice() {
        return scribingPrice;
    }

    public void setScribingPrice(String scribingPrice) {
        this.scribingPrice = scribingPrice;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(String normalPrice) {
        this.normalPrice = normalPrice;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }
}
