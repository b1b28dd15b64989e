// Stand-in for the AMap SDK (com.amap.api.maps.model.Marker): the served SDK needs Android-only
// native libraries and AMap's online services. Only the members the app calls.
package com.amap.api.maps.model;

import java.util.Collection;

/**
 * A point on the map with an icon and an attached object. Changes redraw the map; remove() takes
 * it off the map's marker list.
 */
public final class Marker {
    private final Collection<Marker> owner;
    private final Runnable onChange;
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private Object object;

    /**
     * Made by the stand-in's map: owner is the map's marker list, onChange redraws the map.
     */
    public Marker(MarkerOptions options, Collection<Marker> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    /** Used by the stand-in's map view to draw the marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Used by the stand-in's map view to draw the marker. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Used by the stand-in's map view to draw the marker. */
    public float getAnchorV() {
        return anchorV;
    }
}
