/*
 * One route segment, given by start and end latitude and longitude and a distance, each a string
 * set separately. The class has no getters, and fields left unset stay null.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 路线的一段，查询沿途充电站用
 */
public class RouteStep {
    private String startLat;
    private String startLng;
    private String endLat;
    private String endLng;
    private String distance;

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
