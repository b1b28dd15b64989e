/*
 * Station data with string coordinates and a gun count. equals and hashCode use only stationId, so
 * two objects with the same id match in sets and maps.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 沿途的充电站，同一stationId视为同一个站点
 */
public class StationInfo {
    private String stationId;
    private String latitude;
    private String longitude;
    private String gunCount;

    public String getStationId() {
        return stationId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getGunCount() {
        return gunCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null id equals only the same object and hashes to 0, so two stations without an id
        // never count as one.
        if (!(o instanceof StationInfo) || stationId == null) {
            return false;
        }
        return stationId.equals(((StationInfo) o).stationId);
    }

    @Override
    public int hashCode() {
        return stationId != null ? stationId.hashCode() : 0;
    }
}
