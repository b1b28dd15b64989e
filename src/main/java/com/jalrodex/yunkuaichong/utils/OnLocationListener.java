/*
 * Callback receiving either a located position as a LocationBean or a failure message.
 */
package com.jalrodex.yunkuaichong.utils;

import com.jalrodex.yunkuaichong.bean.LocationBean;

/**
 * 定位结果回调
 */
public interface OnLocationListener {
    public void onLocationSuccess(LocationBean bean);
    public void onLocationFailed(String msg);
}
