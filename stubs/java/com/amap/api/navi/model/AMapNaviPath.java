// Stand-in for the AMap SDK (com.amap.api.navi.model.AMapNaviPath): the served SDK needs
// Android-only native libraries and AMap's online services. Only the members used by the app.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A planned driving route: its steps, total length in metres and total time in seconds.
 */
public class AMapNaviPath {
    private final List<AMapNaviStep> steps;
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<AMapNaviStep> steps, int allLength, int allTime) {
        this.steps = steps;
        this.allLength = allLength;
        this.allTime = allTime;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    /**
     * Every point of the route in order; where one step ends and the next starts the shared point
     * is listed once.
     */
    public List<NaviLatLng> getCoordList() {
        List<NaviLatLng> all = new ArrayList<>();
        for (AMapNaviStep step : steps) {
            List<NaviLatLng> coords = step.getCoords();
            for (int i = 0; i < coords.size(); i++) {
                if (i == 0 && !all.isEmpty()) continue;
                all.add(coords.get(i));
            }
        }
        return all;
    }
}
