// Stand-in for the AMap SDK (com.amap.api.maps.model.CameraPosition): the served SDK needs
// Android-only native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.maps.model;

/**
 * Where the map looks: the point in the middle of the view and the zoom level.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
