// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdate): the served SDK needs Android-only
// native libraries and AMap's online services. Made by CameraUpdateFactory, applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final int ZOOM_TO = 0;
    static final int LATLNG_ZOOM = 1;
    static final int BOUNDS = 2;

    final int type;
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(int type, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.type = type;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
