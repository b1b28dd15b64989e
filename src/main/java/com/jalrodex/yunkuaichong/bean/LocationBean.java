/*
 * Latitude and longitude are kept as strings with getters and setters. Either stays null until
 * set, so any conversion to a number must allow for that.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 定位结果
 */
public class LocationBean {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
