// Stand-in for the AMap SDK (com.amap.api.maps.Projection): the served SDK needs Android-only
// native libraries and AMap's online services. Converts map positions to pixels of the map view
// and back, by the stand-in map's camera.
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /** The pixel of the map view where the position is drawn. */
    public Point toScreenLocation(LatLng position) {
        PointF p = map.toScreen(position);
        return new Point(Math.round(p.x), Math.round(p.y));
    }

    /** The position drawn at the pixel (x, y) of the map view. */
    public LatLng fromScreenLocation(Point point) {
        return map.fromScreen(point.x, point.y);
    }
}
