/*
 * An unchangeable latitude and longitude pair, both set by the constructor and read through
 * getters.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 百度坐标
 */
public class BDLocationBean {
    private double lat;
    private double lng;

    public BDLocationBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
