// Stand-in for the AMap SDK (com.amap.api.navi.model.AMapNaviStep): the served SDK needs
// Android-only native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.navi.model;

import java.util.List;

/**
 * One stretch of a driving route: its points in order and its length in metres.
 */
public class AMapNaviStep {
    private final List<NaviLatLng> coords;
    private final int length;

    public AMapNaviStep(List<NaviLatLng> coords, int length) {
        this.coords = coords;
        this.length = length;
    }

    public List<NaviLatLng> getCoords() {
        return coords;
    }

    public int getLength() {
        return length;
    }
}
