/*
 * A write-only coupon record: id, face value and name are strings set through setters, and the
 * class has no getters.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 优惠券
 */
public class CouponInfo {
    private String couponId;
    private String couponFaceValue;
    private String couponName;

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setCouponFaceValue(String couponFaceValue) {
        this.couponFaceValue = couponFaceValue;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }
}
