/*
 * Draws one AMapNaviPath on an AMap. addToMap lays its coordinates out as a polyline in routeColor
 * and routeWidth and, if node icons are on, puts a ringed dot where each step after the first
 * begins; removeFromMap takes off what addToMap added. The setters only change the drawing if they
 * are called before addToMap, which is where the colour, width and node bitmap are read.
 * zoomToSpan fits the camera to the endpoints, the through points and the path.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;
import com.jalrodex.yunkuaichong.utils.AMapUtil;
import com.jalrodex.yunkuaichong.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one planned driving route on the map as a line, optionally with a node marker at the
 * start of every step, and fits the camera to it.
 */
public class DrivingRouteOverlay {
    private Context context;
    private AMap aMap;
    private AMapNaviPath path;
    private LatLng start;
    private LatLng end;
    /**
     * Used only by zoomToSpan, to keep these points inside the bounds.
     */
    private List<NaviLatLng> throughPoints;

    private int routeColor = 0xFF49C386;
    /**
     * In pixels; AMapNavActivity replaces it with a dip-based value.
     */
    private float routeWidth = 18f;
    private boolean nodeIconVisible = true;
    /**
     * Coloured by traffic where it is known. The planner gives no traffic, so the route keeps its
     * own colour either way.
     */
    private boolean isColorfulline = true;

    /**
     * The line and node markers added by addToMap, kept so that removeFromMap can take them off.
     */
    private Polyline polyline;
    private List<Marker> nodeMarkers = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap aMap, AMapNaviPath path, LatLng start, LatLng end,
                               List<NaviLatLng> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        this.path = path;
        this.start = start;
        this.end = end;
        this.throughPoints = throughPoints;
    }

    public void setRouteColor(int color) {
        this.routeColor = color;
    }

    public void setRouteWidth(float width) {
        this.routeWidth = width;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        this.isColorfulline = colorful;
    }

    public void addToMap() {
        List<LatLng> points = new ArrayList<>();
        // The path's coordinate list is converted point by point into map LatLngs for the
        // polyline.
        for (NaviLatLng p : path.getCoordList()) {
            points.add(AMapUtil.convertToLatLng(p));
        }
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(routeColor).width(routeWidth));

        if (nodeIconVisible) {
            // One bitmap descriptor is built and shared by all node markers.
            BitmapDescriptor nodeIcon = BitmapDescriptorFactory.fromBitmap(nodeBitmap());
            List<AMapNaviStep> steps = path.getSteps();
            // Starting at 1 gives the first step no node, and a step with no coordinates is
            // skipped. For a path of 4 steps, at most 3 nodes are added, at the first coordinate
            // of steps 1 to 3.
            for (int i = 1; i < steps.size(); i++) {
                List<NaviLatLng> coords = steps.get(i).getCoords();
                if (coords.isEmpty()) continue;
                // An anchor of 0.5, 0.5 centres the dot on the point.
                nodeMarkers.add(aMap.addMarker(new MarkerOptions()
                        .position(AMapUtil.convertToLatLng(coords.get(0)))
                        .icon(nodeIcon)
                        .anchor(0.5f, 0.5f)));
            }
        }
    }

    public void removeFromMap() {
        // Does nothing before addToMap or on a second call, because polyline is null and the
        // marker list is empty.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        for (Marker marker : nodeMarkers) {
            marker.remove();
        }
        nodeMarkers.clear();
    }

    /**
     * Moves the camera so the start, the end, the through points and the whole route fit.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (start != null) b.include(start);
        if (end != null) b.include(end);
        if (throughPoints != null) {
            for (NaviLatLng p : throughPoints) {
                b.include(AMapUtil.convertToLatLng(p));
            }
        }
        for (NaviLatLng p : path.getCoordList()) {
            b.include(AMapUtil.convertToLatLng(p));
        }
        // 100 is the padding in pixels kept between the bounds and the map's edges.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
    }

    /** A small white dot ringed in the route colour. */
    private Bitmap nodeBitmap() {
        int size = Utils.dip2px(context, 10);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(routeColor);
        // An outer disc of radius size/2 in the route colour, then a white disc of radius size/3
        // on top, leaves a ring size/6 wide; if size is 30 px, the ring is 15 − 10 = 5 px.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(size / 2f, size / 2f, size / 3f, paint);
        return bitmap;
    }
}
