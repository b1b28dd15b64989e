/*
 * Gson target for the station detail response, holding station identity, location, connector
 * counts, prices, labels and price data as plain fields with getters and setters. No field carries
 * a SerializedName annotation, so each JSON key must match its field name exactly. Any key missing
 * from the response leaves its field null, or false for favourable.
 */
package com.jalrodex.yunkuaichong.model.bean;

import com.jalrodex.yunkuaichong.bean.PriceData;
import com.jalrodex.yunkuaichong.bean.TagInfo;
import com.jalrodex.yunkuaichong.network.http.BaseBean;

import java.util.List;

public class StationDetailResponse extends BaseBean {

    private String stationId;
    /**
     * Idle and total counts for the inter and direct groups are held as strings. Callers must
     * parse them before any arithmetic and deal with a missing or non-numeric value themselves.
     */
    private String interIdleNum;
    private String directSum;
    private String directIdleNum;
    private String interSum;
    /**
     * A primitive, so an absent key reads as false rather than null.
     */
    private boolean favourable;
    /**
     * Both prices are kept as received text. Nothing here relates the discount to the normal price
     * or checks that one is lower.
     */
    private String normalPrice;
    private String discountPrice;
    /**
     * Distance and coordinates are strings too, so longitude and latitude need parsing before use
     * in a map.
     */
    private String distance;
    private String longitude;
    private String latitude;
    /**
     * Read from the JSON key stationParingFee, spelled exactly as the field is.
     */
    private String stationParingFee;
    private String picUrl;
    private String stationName;
    /**
     * Filled from the JSON key label and returned as the stored list itself, so a caller's edits
     * change this bean.
     */
    private List<TagInfo> label;

    /**
     * Nested price object, null when the response omits it.
     */
    private PriceData priceData;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getInterIdleNum() {
        return interIdleNum;
    }

    public void setInterIdleNum(String interIdleNum) {
        this.interIdleNum = interIdleNum;
    }

    public String getDirectSum() {
        return directSum;
    }

    public void setDirectSum(String directSum) {
        this.directSum = directSum;
    }

    public String getDirectIdleNum() {
        return directIdleNum;
    }

    public void setDirectIdleNum(String directIdleNum) {
        this.directIdleNum = directIdleNum;
    }

    public boolean isFavourable() {
        return favourable;
    }

    public void setFavourable(boolean favourable) {
        this.favourable = favourable;
    }

    public String getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(String normalPrice) {
        this.normalPrice = normalPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public List<TagInfo> getLabel() {
        return label;
    }

    public void setLabel(List<TagInfo> label) {
        this.label = label;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getStationParingFee() {
        return stationParingFee;
    }

    public void setStationParingFee(String stationParingFee) {
        this.stationParingFee = stationParingFee;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getInterSum() {
        return interSum;
    }

    public void setInterSum(String interSum) {
        this.interSum = interSum;
    }


    public PriceData getPriceData() {
        return priceData;
    }

    public void setPriceData(PriceData priceData) {
        this.priceData = priceData;
    }
}
