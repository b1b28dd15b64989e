// Stand-in for the AMap SDK (com.amap.api.maps.MapView): the served SDK needs Android-only native
// libraries (renderer) and AMap's online services. Only the members the app calls. This view
// draws the map's lines and markers on a plain background (no tiles) and reports taps.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the map's lines and then its markers over a flat background on each frame, copying both
 * lists first so that changes made while drawing don't disturb the loops. Turns touches into taps
 * for AMap. The camera survives recreation through the Bundle keys that onSaveInstanceState writes
 * and onCreate reads.
 */
public class MapView extends FrameLayout {
    private static final String KEY_LAT = "amap.camera.lat";
    private static final String KEY_LNG = "amap.camera.lng";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    private final AMap map;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        map = new AMap(this);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setColor(0xFFE5412D);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG)),
                    savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /** Nothing to resume: the stand-in has no render thread. */
    public void onResume() {
    }

    /** Nothing to pause: the stand-in has no render thread. */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = map.getCameraPosition().target;
        outState.putDouble(KEY_LAT, target.latitude);
        outState.putDouble(KEY_LNG, target.longitude);
        outState.putFloat(KEY_ZOOM, map.getCameraPosition().zoom);
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map counts as loaded once it is on screen; listeners hear it after this frame.
        post(map::notifyLoaded);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSizeChanged();
    }

    /**
     * Only taps reach the map: drags and pinches never move the camera, unlike the SDK's view,
     * which pans and zooms on them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    map.onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF2EFE9);
        for (Polyline line : new ArrayList<>(map.polylines)) {
            List<LatLng> points = line.getPoints();
            if (points.size() < 2) continue;
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = map.toScreen(points.get(i));
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }
        for (Marker m : new ArrayList<>(map.markers)) {
            if (m.getPosition() == null) continue;
            PointF p = map.toScreen(m.getPosition());
            Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap(getContext()) : null;
            if (b != null) {
                canvas.drawBitmap(b, p.x - m.getAnchorU() * b.getWidth(), p.y - m.getAnchorV() * b.getHeight(), null);
            } else {
                float size = defaultMarkerSize();
                canvas.drawCircle(p.x - (m.getAnchorU() - 0.5f) * size, p.y - (m.getAnchorV() - 0.5f) * size,
                        size / 2, markerPaint);
            }
        }
    }

    /** Size in pixels of a marker drawn without an icon. */
    float defaultMarkerSize() {
        return 16 * getResources().getDisplayMetrics().density;
    }
}
