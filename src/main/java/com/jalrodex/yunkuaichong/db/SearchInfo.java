/*
 * A place in the search history. equals compares lat and lng with Double.compare and the name with
 * null-safe equals, and hashCode mixes the same three fields, so equal entries hash alike while
 * the id plays no part.
 */
package com.jalrodex.yunkuaichong.db;

import java.io.Serializable;

/**
 * A picked place kept in the search history. Two entries are equal when they are the same place
 * (name and position), whatever their stored ids.
 */
public class SearchInfo implements Serializable {
    /**
     * Zero until set; SearchInfoDao.add sets it to the row id after an insert.
     */
    private int id;
    private double lat;
    private double lng;
    private String name;

    public SearchInfo(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchInfo)) return false;
        SearchInfo other = (SearchInfo) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches how Double hash codes behave below.
        return Double.compare(lat, other.lat) == 0
                && Double.compare(lng, other.lng) == 0
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        int result = Double.valueOf(lat).hashCode();
        result = 31 * result + Double.valueOf(lng).hashCode();
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }
}
