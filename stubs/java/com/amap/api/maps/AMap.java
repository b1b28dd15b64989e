// Stand-in for the AMap SDK (com.amap.api.maps.AMap): the served SDK needs Android-only native
// libraries (renderer) and AMap's online services. Only the members the app calls. The map keeps
// its markers, lines and camera; MapView draws them in a Web-Mercator projection.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera (centre and zoom), the markers and the lines, and maps positions to view pixels
 * with a Web-Mercator projection scaled by 256 dp times 2^zoom around the view centre. MapView
 * feeds it size changes, the load signal and taps. A bounds fit asked for before layout sets only
 * the centre and waits in pendingBounds until onSizeChanged.
 */
public class AMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    /** Size of the whole world in dp at zoom 0. */
    private static final double TILE_DP = 256;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw;

    private LatLng target = new LatLng(34.2612, 108.9470);
    private float zoom = 10f;
    /** A bounds update asked for before the view had a size; applied once it has one. */
    private CameraUpdate pendingBounds;
    private boolean loaded;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    /**
     * The adapter and the info-window click listener are stored but never called here, so no info
     * window is ever shown, unlike the SDK.
     */
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedListener mapLoadedListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
        this.redraw = mapView::invalidate;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        switch (update.type) {
            case CameraUpdate.ZOOM_TO:
                zoom = clampZoom(update.zoom);
                break;
            case CameraUpdate.LATLNG_ZOOM:
                target = update.target;
                zoom = clampZoom(update.zoom);
                break;
            case CameraUpdate.BOUNDS:
                if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
                    // Not laid out yet: centre now, fit the zoom when the size is known.
                    pendingBounds = update;
                    target = center(update.bounds);
                } else {
                    pendingBounds = null;
                    fitBounds(update.bounds, update.padding);
                }
                break;
            default:
                break;
        }
        mapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        mapView.invalidate();
        return polyline;
    }

    /** The markers on the map, in the order they were added (the last one drawn on top). */
    public List<Marker> getMapScreenMarkers() {
        // Gives every marker, on screen or off, not only those in view as the SDK does.
        return new ArrayList<>(markers);
    }

    /** Converts between map positions and pixels of the map view. */
    public Projection getProjection() {
        return new Projection(this);
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        mapView.invalidate();
    }

    // ---- used by MapView ----

    void onSizeChanged() {
        if (pendingBounds != null && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            CameraUpdate update = pendingBounds;
            pendingBounds = null;
            fitBounds(update.bounds, update.padding);
        }
    }

    void notifyLoaded() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        }
    }

    /** A tap at view pixel (x, y): the topmost marker under it, else the map itself. */
    void onTap(float x, float y) {
        List<Marker> snapshot = new ArrayList<>(markers);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            Marker m = snapshot.get(i);
            if (m.getPosition() == null) continue;
            PointF p = toScreen(m.getPosition());
            Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap(mapView.getContext()) : null;
            float w = b != null ? b.getWidth() : mapView.defaultMarkerSize();
            float h = b != null ? b.getHeight() : mapView.defaultMarkerSize();
            float left = p.x - m.getAnchorU() * w;
            float top = p.y - m.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                if (markerClickListener != null) {
                    // The boolean answer is ignored here, while in the SDK false lets the map's
                    // default marker handling run.
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    PointF toScreen(LatLng p) {
        double world = worldSize();
        float x = (float) ((mercX(p.longitude) - mercX(target.longitude)) * world + mapView.getWidth() / 2.0);
        float y = (float) ((mercY(p.latitude) - mercY(target.latitude)) * world + mapView.getHeight() / 2.0);
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        double world = worldSize();
        double mx = mercX(target.longitude) + (x - mapView.getWidth() / 2.0) / world;
        double my = mercY(target.latitude) + (y - mapView.getHeight() / 2.0) / world;
        return new LatLng(latOf(my), mx * 360.0 - 180.0);
    }

    // ---- projection ----

    private double worldSize() {
        return TILE_DP * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        target = center(bounds);
        double spanX = mercX(bounds.northeast.longitude) - mercX(bounds.southwest.longitude);
        double spanY = mercY(bounds.southwest.latitude) - mercY(bounds.northeast.latitude);
        double availW = Math.max(1, mapView.getWidth() - 2 * padding);
        double availH = Math.max(1, mapView.getHeight() - 2 * padding);
        double unit = TILE_DP * mapView.getResources().getDisplayMetrics().density;
        double scale = Double.MAX_VALUE;
        if (spanX > 0) scale = Math.min(scale, availW / (spanX * unit));
        if (spanY > 0) scale = Math.min(scale, availH / (spanY * unit));
        zoom = scale == Double.MAX_VALUE ? MAX_ZOOM : clampZoom((float) (Math.log(scale) / Math.log(2)));
    }

    private static LatLng center(LatLngBounds b) {
        double mx = (mercX(b.southwest.longitude) + mercX(b.northeast.longitude)) / 2;
        double my = (mercY(b.southwest.latitude) + mercY(b.northeast.latitude)) / 2;
        return new LatLng(latOf(my), mx * 360.0 - 180.0);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latOf(double mercY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercY))));
    }
}
