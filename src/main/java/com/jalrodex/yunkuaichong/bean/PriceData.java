/*
 * Groups three ChargePrice values for a station. The first two have getters and setters, but the
 * agreement price has only a getter, so it stays null unless filled from outside the class.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 站点的各种价格
 */
public class PriceData {
    private ChargePrice ykcPrice;
    private ChargePrice stationPrice;
    private ChargePrice agreementPrice;

    public ChargePrice getYkcPrice() {
        return ykcPrice;
    }

    public void setYkcPrice(ChargePrice ykcPrice) {
        this.ykcPrice = ykcPrice;
    }

    public ChargePrice getStationPrice() {
        return stationPrice;
    }

    public void setStationPrice(ChargePrice stationPrice) {
        this.stationPrice = stationPrice;
    }

    public ChargePrice getAgreementPrice() {
        return agreementPrice;
    }
}
