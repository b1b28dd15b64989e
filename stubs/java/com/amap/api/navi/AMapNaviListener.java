// Stand-in for the AMap SDK's navigation listener: the served SDK needs Android-only native
// libraries and AMap's online services. A small calculator callback made for this app.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviPath;

import java.util.List;

public interface AMapNaviListener {
    /** The routes found, the fastest first. */
    void onCalculateRouteSuccess(List<AMapNaviPath> paths);

    void onCalculateRouteFailure(String errorInfo);
}
