// Stand-in for the AMap SDK (com.amap.api.services.core.PoiItem): the served SDK needs AMap's
// online services. Only the members the app calls.
package com.amap.api.services.core;

/**
 * A found place: its position, its name (title) and its address (snippet).
 */
public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
