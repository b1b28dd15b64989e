/*
 * Shows a planned driving route for the start, end and through points read from the intent.
 * BaseActivity's onCreate calls initVariables to parse the extras, then initViews to set up the
 * map, then initData to place the markers and ask the shared AMapNavi engine for a route. The
 * engine answers through the listener callbacks, which either draw the route with
 * DrivingRouteOverlay and fill the summary, or show a failure text. The MapView's life cycle is
 * forwarded from BaseActivity's hooks, and destroy also releases the engine.
 */
package com.jalrodex.yunkuaichong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.activities.routeplan.DrivingRouteOverlay;
import com.jalrodex.yunkuaichong.utils.AMapUtil;
import com.jalrodex.yunkuaichong.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation screen: plans the driving route from the start_lat/start_lng extras through the
 * optional pass_by_points (a list of LatLng) to end_lat/end_lng, and shows it on the map with
 * its length and time.
 */
public class AMapNavActivity extends BaseActivity implements AMapNaviListener {

    private MapView mapView;
    private AMap aMap;
    private TextView tvSummary;

    private LatLng start;
    private LatLng end;
    /**
     * Through points in the order given, in the engine's coordinate type; filled once in
     * initVariables and then shared by the markers, the route request and the overlay.
     */
    private List<NaviLatLng> wayPoints = new ArrayList<>();

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        // A missing extra reads as 0, so an absent start or end becomes the point (0, 0).
        start = new LatLng(intent.getDoubleExtra("start_lat", 0), intent.getDoubleExtra("start_lng", 0));
        end = new LatLng(intent.getDoubleExtra("end_lat", 0), intent.getDoubleExtra("end_lng", 0));
        Serializable points = intent.getSerializableExtra("pass_by_points");
        // A missing or non-list extra leaves wayPoints empty; each element of a list must be a
        // LatLng, or the cast throws ClassCastException.
        if (points instanceof List) {
            for (Object p : (List<?>) points) {
                LatLng point = (LatLng) p;
                wayPoints.add(new NaviLatLng(point.latitude, point.longitude));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_amap_nav;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvSummary = (TextView) findViewById(R.id.tv_nav_summary);
        findViewById(R.id.tv_nav_back).setOnClickListener(v -> finish());

        mapView = (MapView) findViewById(R.id.nav_map);
        // The MapView gets the saved state here, and its other life cycle calls in
        // onSaveInstanceState, resume, pause and destroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    protected void initData() {
        aMap.addMarker(new MarkerOptions().position(start)
                .icon(BitmapDescriptorFactory.fromView(getLayoutInflater().inflate(R.layout.view_start_marker, null))));
        aMap.addMarker(new MarkerOptions().position(end)
                .icon(BitmapDescriptorFactory.fromView(getLayoutInflater().inflate(R.layout.view_end_marker, null))));
        for (NaviLatLng p : wayPoints) {
            aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(p))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_station_point_selected)));
        }

        // The result does not come back from this call; it arrives later in
        // onCalculateRouteSuccess or onCalculateRouteFailure.
        AMapNavi aMapNavi = AMapNavi.getInstance(this);
        aMapNavi.setAMapNaviListener(this);
        aMapNavi.calculateDriveRoute(new NaviLatLng(start.latitude, start.longitude),
                new NaviLatLng(end.latitude, end.longitude), wayPoints);
    }

    @Override
    public void onCalculateRouteSuccess(List<AMapNaviPath> paths) {
        // The first route is the fastest.
        AMapNaviPath path = paths.get(0);
        // The through points are passed so that zoomToSpan keeps them in view, along with the
        // start, the end and the path.
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(getApplicationContext(), aMap, path, start, end, wayPoints);
        overlay.setRouteColor(0xFF49C386);
        overlay.setRouteWidth(Utils.dip2px(appContext, 5));
        overlay.setNodeIconVisibility(true);
        overlay.addToMap();
        overlay.zoomToSpan();

        // The length comes from getAllLength and the time from getAllTime; AMapUtil formats both,
        // and they fill route_nav_summary in that order.
        tvSummary.setText(getString(R.string.route_nav_summary,
                AMapUtil.getFriendlyLength(path.getAllLength()), AMapUtil.getFriendlyTime(path.getAllTime())));
    }

    @Override
    public void onCalculateRouteFailure(String errorInfo) {
        tvSummary.setText(R.string.route_nav_failed);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void resume() {
        mapView.onResume();
    }

    @Override
    protected void pause() {
        mapView.onPause();
    }

    @Override
    protected void destroy() {
        mapView.onDestroy();
        // Frees the navigation engine; route planning takes a fresh one for its next search.
        AMapNavi.getInstance(this).destroy();
    }
}
