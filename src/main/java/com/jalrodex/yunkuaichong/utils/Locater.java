/*
 * Wraps the system LocationManager in one shared instance that reports positions to a single
 * listener. startLocate hands off to the main thread. That thread restarts updates from every
 * enabled provider, arms a timeout and reports the newest last-known fix at once. The locating
 * flag gates both location reports and the timeout, and the first report cancels the timeout.
 * setTimeout and setLocationListener take effect at the next start, and updates continue until
 * stopLocate.
 */
package com.jalrodex.yunkuaichong.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalrodex.yunkuaichong.bean.LocationBean;
import com.jalrodex.yunkuaichong.common.YkcApp;

import java.util.List;

/**
 * 定位，基于系统LocationManager。每次定位结果交给当前的OnLocationListener（在主线程），超时未得到位置则报告失败并停止定位。
 */
public class Locater {
    private static Locater instance = new Locater();

    /**
     * Holds one listener only. Setting another replaces it, and with none set, results are
     * dropped.
     */
    private OnLocationListener listener;
    /**
     * 超时时间，毫秒
     */
    private int timeout = 10000;
    /**
     * True from a start until stopLocate or the timeout. While it is false, onLocation and the
     * timeout task do nothing, so callbacks arriving after a stop are ignored.
     */
    private boolean locating = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    private LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!locating) {
                return;
            }
            // Updates are removed before the failure is reported.
            stopLocate();
            if (listener != null) {
                listener.onLocationFailed("定位超时");
            }
        }
    };

    private Locater() {
    }

    public static Locater getInstance() {
        return instance;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setLocationListener(OnLocationListener listener) {
        this.listener = listener;
    }

    /**
     * 开始定位：已知的最近位置立即报告，之后的位置更新持续报告，直到stopLocate
     */
    public void startLocate() {
        // Posting to the main looper means the start, and with it every listener call, runs on the
        // main thread whichever thread calls startLocate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                doStartLocate();
            }
        });
    }

    private void doStartLocate() {
        LocationManager lm = getLocationManager();
        // Clears the previous run's timeout and updates, so repeated starts don't stack timeouts.
        stopLocate();
        locating = true;
        // The timeout is armed before providers are asked. A start with no enabled provider
        // therefore ends in a timeout failure after timeout ms (10000 by default).
        handler.postDelayed(timeoutTask, timeout);
        Location last = null;
        try {
            List<String> providers = lm.getProviders(true);
            for (String provider : providers) {
                // Updates arrive at most every 1000 ms with no minimum distance and are delivered
                // on the main looper.
                lm.requestLocationUpdates(provider, 1000, 0, systemListener, Looper.getMainLooper());
                Location l = lm.getLastKnownLocation(provider);
                // The newest fix by time wins: a GPS fix at t=100 and a network fix at t=200 give
                // the network fix.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
            // Missing location permission stops everything and reports "no-permission" right away
            // instead of waiting for the timeout.
            stopLocate();
            if (listener != null) {
                listener.onLocationFailed("no-permission");
            }
            return;
        }
        // Reporting the cached fix also cancels the timeout, through onLocation.
        if (last != null) {
            onLocation(last);
        }
    }

    public void stopLocate() {
        locating = false;
        handler.removeCallbacks(timeoutTask);
        getLocationManager().removeUpdates(systemListener);
    }

    private void onLocation(Location location) {
        if (!locating) {
            return;
        }
        // Any received position ends the timeout, so a slow first fix followed by silence is not
        // reported as a failure.
        handler.removeCallbacks(timeoutTask);
        LocationBean bean = new LocationBean();
        bean.setLatitude(String.valueOf(location.getLatitude()));
        bean.setLongitude(String.valueOf(location.getLongitude()));
        if (listener != null) {
            listener.onLocationSuccess(bean);
        }
    }

    private LocationManager getLocationManager() {
        return (LocationManager) YkcApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }
}
