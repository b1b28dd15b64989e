// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): the served SDK needs Android-only
// native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.maps;

/**
 * The map's own controls. The stand-in's map view draws no zoom buttons; the setting is kept.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
