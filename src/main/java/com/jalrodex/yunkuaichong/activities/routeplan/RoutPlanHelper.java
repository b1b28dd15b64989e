/*
 * Wraps AMap driving-route calculation behind one shared instance. search turns the start, the end
 * and an optional station list into NaviLatLng points, registers this object as the engine's
 * listener and starts the calculation. The engine's success or failure callback is then forwarded
 * to the one RoutePlanListener last set. Because setListener replaces the listener rather than
 * adding one, only the most recently set listener hears results, and results that arrive while it
 * is null are dropped.
 */
package com.jalrodex.yunkuaichong.activities.routeplan;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.jalrodex.yunkuaichong.bean.StationInfo;
import com.jalrodex.yunkuaichong.utils.TypeConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans driving routes through the AMap navigation engine and reports them to one listener. The
 * engine is taken afresh for every search, so a search after releaseMapNav works again.
 */
public class RoutPlanHelper implements AMapNaviListener {

    /**
     * Receives the outcome of a search: either the calculated paths or the engine's error text.
     */
    public interface RoutePlanListener {
        void onRoutePlanSuccess(List<AMapNaviPath> paths);

        void onRoutePlanFailed(String errorMsg);
    }

    /**
     * Created on the first getInstance call and kept for the life of the process. It holds only
     * the application context, not an activity.
     */
    private static RoutPlanHelper instance;

    private Context context;
    private RoutePlanListener listener;

    private RoutPlanHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that callers on different threads share one instance. Only the context from
     * the first call is used.
     */
    public static synchronized RoutPlanHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RoutPlanHelper(context);
        }
        return instance;
    }

    public void setListener(RoutePlanListener listener) {
        this.listener = listener;
    }

    public void search(LatLng start, LatLng end) {
        search(start, end, null);
    }

    /**
     * Pass-by stations become way points in the order given.
     */
    public void search(LatLng start, LatLng end, List<StationInfo> passByStations) {
        // Stays empty when no stations are given, so calculateDriveRoute receives an empty list
        // rather than null.
        List<NaviLatLng> wayPoints = new ArrayList<>();
        if (passByStations != null) {
            for (StationInfo station : passByStations) {
                wayPoints.add(new NaviLatLng(TypeConvert.toDouble(station.getLatitude()),
                        TypeConvert.toDouble(station.getLongitude())));
            }
        }
        AMapNavi aMapNavi = AMapNavi.getInstance(context);
        // Set before the calculation starts so that this helper's two callbacks receive its
        // result.
        aMapNavi.setAMapNaviListener(this);
        aMapNavi.calculateDriveRoute(new NaviLatLng(start.latitude, start.longitude),
                new NaviLatLng(end.latitude, end.longitude), wayPoints);
    }

    /**
     * Frees the navigation engine (and drops an answer still on its way).
     */
    public void releaseMapNav() {
        AMapNavi.getInstance(context).destroy();
    }

    @Override
    public void onCalculateRouteSuccess(List<AMapNaviPath> paths) {
        // Null-checked because a result can arrive before any listener is set or after it was set
        // to null.
        if (listener != null) {
            listener.onRoutePlanSuccess(paths);
        }
    }

    @Override
    public void onCalculateRouteFailure(String errorInfo) {
        if (listener != null) {
            listener.onRoutePlanFailed(errorInfo);
        }
    }
}
