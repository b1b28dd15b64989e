// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdateFactory): the served SDK needs
// Android-only native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Keeps the centre and sets the zoom level. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(CameraUpdate.ZOOM_TO, null, zoom, null, 0);
    }

    /** Centres on the point at the zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(CameraUpdate.LATLNG_ZOOM, target, zoom, null, 0);
    }

    /** Fits the box into the view, leaving padding pixels free on every side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.BOUNDS, null, 0, bounds, padding);
    }
}
