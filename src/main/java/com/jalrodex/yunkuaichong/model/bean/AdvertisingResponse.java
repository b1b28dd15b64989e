/*
 * Response body for the advertisement query. Gson fills the list from the JSON data field, next to
 * whatever BaseBean holds.
 */
package com.jalrodex.yunkuaichong.model.bean;

import com.google.gson.annotations.SerializedName;
import com.jalrodex.yunkuaichong.bean.Advertisting;
import com.jalrodex.yunkuaichong.network.http.BaseBean;

import java.util.List;

public class AdvertisingResponse extends BaseBean {
    @SerializedName("data")
    private List<Advertisting> advertisings;

    /**
     * Null when the response carries no data field.
     */
    public List<Advertisting> getAdvertisings() {
        return advertisings;
    }

    public void setAdvertisings(List<Advertisting> advertisings) {
        this.advertisings = advertisings;
    }
}
