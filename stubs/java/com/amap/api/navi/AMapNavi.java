// Stand-in for the AMap SDK's navigation engine (com.amap.api.navi.AMapNavi): the served SDK needs
// Android-only native libraries and AMap's online services. A small local route calculator made
// for this app: driving routes are drawn as straight legs from the start through the way points
// to the end, measured by the great-circle distance and timed at a fixed average speed.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** Average driving speed, metres per second (40 km/h). */
    private static final double AVERAGE_SPEED = 40 / 3.6;
    /** Longest step of a leg, metres. */
    private static final double STEP_LENGTH = 5000;
    /** Largest gap between two points of a step, metres. */
    private static final double POINT_GAP = 100;
    /** Without way points, routes at least this long also get two detours as alternatives. */
    private static final double ALTERNATIVE_MIN_LENGTH = 1000;
    /**
     * Sideways offsets of the two detours' middle points (left positive, right negative), as
     * shares of the straight distance.
     */
    private static final double[] DETOUR_SHARES = {0.15, -0.25};

    private static AMapNavi instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapNaviListener listener;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        this.listener = listener;
    }

    /**
     * Plans driving routes from start through the way points (in order) to end. The answer comes
     * to the listener on the main looper: the direct route first, and when there are no way points
     * two detours as alternatives. Returns false if start or end is missing.
     */
    public boolean calculateDriveRoute(NaviLatLng start, NaviLatLng end, List<NaviLatLng> wayPoints) {
        if (start == null || end == null) {
            post(null, "start or end missing");
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(start);
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(end);

        List<AMapNaviPath> paths = new ArrayList<>();
        paths.add(buildPath(points));

        double straight = distance(start, end);
        if ((wayPoints == null || wayPoints.isEmpty()) && straight >= ALTERNATIVE_MIN_LENGTH) {
            for (double share : DETOUR_SHARES) {
                paths.add(buildPath(detour(start, end, share)));
            }
        }
        post(paths, null);
        return true;
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void post(List<AMapNaviPath> paths, String error) {
        mainHandler.post(() -> {
            if (listener == null) return;
            if (paths != null) {
                listener.onCalculateRouteSuccess(paths);
            } else {
                listener.onCalculateRouteFailure(error);
            }
        });
    }

    /** Start, a point beside the middle of the straight line, end. */
    private static List<NaviLatLng> detour(NaviLatLng start, NaviLatLng end, double share) {
        double midLat = (start.getLatitude() + end.getLatitude()) / 2;
        double midLng = (start.getLongitude() + end.getLongitude()) / 2;
        // Turn the line a quarter round (east-west scaled by cos(latitude) so both axes measure
        // alike) and take share of it as the sideways offset.
        double cos = Math.cos(Math.toRadians(midLat));
        double dLat = end.getLatitude() - start.getLatitude();
        double dLng = (end.getLongitude() - start.getLongitude()) * cos;
        double offLat = -dLng * share;
        double offLng = dLat * share / cos;
        List<NaviLatLng> points = new ArrayList<>();
        points.add(start);
        points.add(new NaviLatLng(midLat + offLat, midLng + offLng));
        points.add(end);
        return points;
    }

    private static AMapNaviPath buildPath(List<NaviLatLng> points) {
        List<AMapNaviStep> steps = new ArrayList<>();
        int total = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            NaviLatLng from = points.get(i);
            NaviLatLng to = points.get(i + 1);
            double legLength = distance(from, to);
            int stepCount = Math.max(1, (int) Math.ceil(legLength / STEP_LENGTH));
            for (int s = 0; s < stepCount; s++) {
                double f0 = (double) s / stepCount;
                double f1 = (double) (s + 1) / stepCount;
                int gaps = Math.max(1, (int) Math.ceil(legLength * (f1 - f0) / POINT_GAP));
                List<NaviLatLng> coords = new ArrayList<>();
                double length = 0;
                for (int g = 0; g <= gaps; g++) {
                    double f = f0 + (f1 - f0) * g / gaps;
                    NaviLatLng p = new NaviLatLng(
                            from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                            from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f);
                    if (!coords.isEmpty()) {
                        length += distance(coords.get(coords.size() - 1), p);
                    }
                    coords.add(p);
                }
                int stepLength = (int) Math.round(length);
                total += stepLength;
                steps.add(new AMapNaviStep(coords, stepLength));
            }
        }
        return new AMapNaviPath(steps, total, (int) Math.round(total / AVERAGE_SPEED));
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
