// Stand-in for the AMap SDK (com.amap.api.maps.model.MarkerOptions): the served SDK needs
// Android-only native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.maps.model;

/**
 * What a new marker looks like. The anchor is the point of the icon (fractions of its width and
 * height) placed on the position; by default the middle of the bottom edge.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }
}
