package com.jalrodex.yunkuaichong.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

/**
 * Conversions and display texts for map and route values.
 */
public class AMapUtil {

    public static LatLng convertToLatLng(NaviLatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * A route time in seconds as text, e.g. 4500 gives "1小时15分钟" and 300 gives "5分钟". Under a
     * minute reads "1分钟".
     */
    public static String getFriendlyTime(int second) {
        int minutes = (second + 59) / 60;
        if (minutes < 1) {
            minutes = 1;
        }
        if (minutes >= 60) {
            int hours = minutes / 60;
            int rest = minutes % 60;
            return rest == 0 ? hours + "小时" : hours + "小时" + rest + "分钟";
        }
        return minutes + "分钟";
    }

    /**
     * A route length in metres as text, e.g. 12345 gives "12.3公里" and 800 gives "800米".
     */
    public static String getFriendlyLength(int meter) {
        if (meter >= 1000) {
            return String.format(java.util.Locale.ROOT, "%.1f公里", meter / 1000.0);
        }
        return meter + "米";
    }
}
