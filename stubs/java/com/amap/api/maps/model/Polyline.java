// Stand-in for the AMap SDK (com.amap.api.maps.model.Polyline): the served SDK needs Android-only
// native libraries and AMap's online services. Only the members used here.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line through points, drawn with a colour and a width in pixels.
 */
public final class Polyline {
    private final Collection<Polyline> owner;
    private final Runnable onChange;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /**
     * Made by the stand-in's map: owner is the map's line list, onChange redraws the map.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Used by the stand-in's map view to draw the line. */
    public int getColor() {
        return color;
    }

    /** Used by the stand-in's map view to draw the line. */
    public float getWidth() {
        return width;
    }
}
