package com.jalrodex.yunkuaichong.activities.routeplan;

/**
 * Kept on a station marker: the station's index in the activity's station list and whether the
 * station is a pass-by point.
 */
public class StationMarkerInfo {
    private int stationIndex;
    private boolean passBy;

    public StationMarkerInfo(int stationIndex, boolean passBy) {
        this.stationIndex = stationIndex;
        this.passBy = passBy;
    }

    public int getStationIndex() {
        return stationIndex;
    }

    public boolean isPassBy() {
        return passBy;
    }

    public void setPassBy(boolean passBy) {
        this.passBy = passBy;
    }

    @Override
    public String toString() {
        return "StationMarkerInfo{stationIndex=" + stationIndex + ", passBy=" + passBy + "}";
    }
}
