/*
 * Starts driving guidance to a destination, either in an external map app picked by a type code
 * ("gd" or "bd") or in the app's own AMapNavActivity, and lists which of the two external apps are
 * installed. The typed startNavigate first makes sure location permission is held through
 * PermissionsHelper. doNavigate then takes one position fix through getLocation and passes the
 * start and end points to the matching launcher. The "bd" path converts both points with
 * convertGD2BD before building its intent URI, while the "gd" path passes them unchanged. Errors
 * from launching external apps are caught and only printed.
 */
package com.jalrodex.yunkuaichong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalrodex.yunkuaichong.MainActivity;
import com.jalrodex.yunkuaichong.activities.AMapNavActivity;
import com.jalrodex.yunkuaichong.bean.BDLocationBean;
import com.jalrodex.yunkuaichong.bean.LocationBean;
import com.jalrodex.yunkuaichong.common.YkcApp;

import java.util.ArrayList;
import java.util.List;

public class NavUtil {

    /**
     * 开始导航
     * @param dLng 终点经度
     * @param dLat 终点纬度
     */
    public static void startNavigate(final String type,final Context context, final double dLng, final double dLat){
        // A value of zero or below on either axis ends the call silently, so a destination with a
        // negative longitude or latitude never starts navigation.
        if(dLng<=0 || dLat<=0){
            return;
        }
        // Permission is checked and requested against MainActivity from the app singleton, not
        // against the passed context, which is only used to launch the map.
        MainActivity mainAct = YkcApp.getInstance().getMainActivity();
        PermissionsHelper helper = PermissionsHelper.getInstance();
        if (!helper.hasLocationPermission(mainAct)){
            // The request is asynchronous, so this method returns below and navigation resumes
            // from the listener; onGot takes the normal located path.
            helper.requestLocationPermission(mainAct, new PermissionsRequestListener() {
                @Override
                public void onGot() {
                    doNavigate(type, context, dLng, dLat);
                }

                @Override
                public void onGotFailed(String tag) {
                    // No fix is taken on this path, so the start point is 0,0; the "bd" branch
                    // still converts it, giving lat 0.006, lng 0.0065.
                    Double sLng = 0d;
                    Double sLat = 0d;

                    if("gd".equals(type)){
                        openGaoDeMap(context, sLng, sLat, dLat ,dLng,"终点");
                    }else if("bd".equals(type)){
                        BDLocationBean bd_start = convertGD2BD(sLat, sLng);
                        BDLocationBean bd_end = convertGD2BD(dLat, dLng);
                       openBaiduMap(context, bd_start.getLat(),bd_start.getLng(), "", bd_end.getLat(),bd_end.getLng(),"终点");
                    }else{
                        // The in-app navigator starts only when the context is an Activity; with
                        // any other context nothing happens.
                        if (context instanceof Activity){
                            startNavigate((Activity) context, sLat, sLng, dLng, dLat);
                        }
                    }
                }
            });

            return;
        }

        doNavigate(type, context, dLng, dLat);

    }

    private static void doNavigate(final String type,final  Context context, final double dLng, final double dLat) {
        getLocation(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean bean) {
                Double sLat =TypeConvert.toDouble( bean.getLatitude());
                Double sLng =TypeConvert.toDouble(bean.getLongitude());

                if("gd".equals(type)){
                    openGaoDeMap(context, sLat,sLng,  dLat ,dLng,"终点");
                }else if("bd".equals(type)){
                    BDLocationBean bd_start = convertGD2BD(sLat, sLng);
                    BDLocationBean bd_end = convertGD2BD(dLat, dLng);
                    openBaiduMap(context, bd_start.getLat(),bd_start.getLng(), "", bd_end.getLat(),bd_end.getLng(),"终点");
                }else{
                    if (context instanceof Activity){
                        // This overload takes start latitude, start longitude, then end longitude
                        // before end latitude, so the argument order here must match.
                        startNavigate((Activity) context, sLat, sLng, dLng, dLat);
                    }
                }

            }

            @Override
            public void onLocationFailed(String errorMsg) {

            }
        });
    }

    /**
     * 开始导航
     * @param start_lat 起点纬度
     * @param start_lng 起点经度
     * @param end_lng 终点经度
     * @param end_lat 终点纬度
     */
    public static void startNavigate(Activity activity,double start_lat, double start_lng, double end_lng, double end_lat){
        Intent intent = new Intent();
        intent.putExtra("start_lat",start_lat);
        intent.putExtra("start_lng",start_lng);
        intent.putExtra("end_lat",end_lat);
        intent.putExtra("end_lng",end_lng);
        intent.setClass(activity, AMapNavActivity.class);
        activity.startActivity(intent);

    }

    /**
     * 获取位置信息
     * @param listener
     */
    public static void getLocation(final OnLocationListener listener){
        // The wrapper stops the locater on the first successful fix before forwarding it, so each
        // call yields one fix; failures are forwarded without stopping. The listener is set before
        // startLocate so the first result reaches it.
        Locater.getInstance().setLocationListener(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean bean) {
                Locater.getInstance().stopLocate();


                listener.onLocationSuccess(bean);

            }

            @Override
            public void onLocationFailed(String errorMsg) {
                listener.onLocationFailed(errorMsg);
            }

        });
        Locater.getInstance().startLocate();
    }

    /**
     * 直接启动导航
     * @param context
     * @param start_lng
     * @param start_lat
     * @param end_lng
     * @param end_lat
     */
    public static void doStartNavigate(Context context,double start_lng, double start_lat, double end_lng, double end_lat){
        // Builds the same intent as the Activity overload but from any Context, with the
        // parameters ordered start longitude, start latitude, end longitude, end latitude.
        Intent intent = new Intent();
        intent.putExtra("start_lat",start_lat);
        intent.putExtra("start_lng",start_lng);
        intent.putExtra("end_lat",end_lat);
        intent.putExtra("end_lng",end_lng);
        intent.setClass(context, AMapNavActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取本地已安装的地图APP
     * @param context
     * @return
     */
    public static ArrayList<String> getInstalledMaps(Context context){
        // Maps two known package names to the codes "gd" and "bd"; the result follows the order of
        // the installed-package list and is empty when neither is present.
        ArrayList<String> packageNames = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pInfo != null){
            // The loop stops once two codes are collected, because only two package names can
            // match.
            for (int i = 0; i < pInfo.size() && packageNames.size() < 2; i++) {
                String pn = pInfo.get(i).packageName;
                if ("com.autonavi.minimap".equals(pn))
                    packageNames.add("gd");

                if ("com.baidu.BaiduMap".equals(pn))
                    packageNames.add("bd");
            }
        }
        return packageNames;
    }

    /**
     * 百度地图 锚点支持和终点连接
     *
     * @param originLat     起点纬度
     * @param originLng     起点经度
     * @param originName    起点名称
     * @param destLatitude  目的地纬度
     * @param destLongitude 目的地经度
     * @param name          目的地名称
     */
    public static void openBaiduMap(Context context, double originLat, double originLng, String originName, double destLatitude, double destLongitude, String name) {
        try {
            // Intent.parseUri turns the intent: URI into an intent for the package it names; a bad
            // URI or an absent app raises an exception that is printed and otherwise ignored.
            context.startActivity(Intent.parseUri(getBaiduMapUri(String.valueOf(originLat), String.valueOf(originLng), originName, String.valueOf(destLatitude), String.valueOf(destLongitude), name, "", ""), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positional placeholders take the destination latitude, longitude, name, region and src;
     * for example "34.2", "108.9" and "终点" with empty region and src give
     * "destination=latlng:34.2,108.9|name:终点&mode=driving&region=&src=".
     */
    public static String getBaiduMapUri(String originLat, String originLng, String originName, String destLatitude, String destLongitude, String name, String region, String src) {
        String url = "intent://map/direction?destination=latlng:%1$s,%2$s|name:%3$s&mode=driving&region=%4$s&src=%5$s#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
        return String.format(url, destLatitude, destLongitude, name, region, src);
    }


    //高德地图
    public static void openGaoDeMap(Context context, double originLat, double originLng, double destLatitude, double destLongitude, String name) {

        try {
            String uri = getGdMapUri("秦充电", String.valueOf(originLat), String.valueOf(originLng),"我的位置", String.valueOf(destLatitude), String.valueOf(destLongitude),name);
            // The intent is tied to one package, so when that app is not installed startActivity
            // throws and the catch only prints it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.autonavi.minimap");
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 高德地图
     *
     * @param destLatitude
     * @param destLongitude
     */
    public static String getGdMapUri(String sourceApplication, String originLat, String originLng, String originName, String destLatitude, String destLongitude, String poiName) {
        // Fills sourceApplication, poiname, lat and lon in that order, with dev=0 fixed; poi "终点",
        // lat "34.2", lon "108.9" yields "...&poiname=终点&lat=34.2&lon=108.9&dev=0".
        String url = "androidamap://navi?sourceApplication=%1$s&poiname=%2$s&lat=%3$s&lon=%4$s&dev=0";
        return String.format(url, sourceApplication, poiName, destLatitude, destLongitude);
    }

    /**
     * 高德坐标转百度坐标
     *
     * @param gg_lat 高德纬度
     * @param gg_lng 高德经度
     */

    public static BDLocationBean convertGD2BD(double gg_lat, double gg_lng) {
        // Longitude is x and latitude is y: the point is scaled and rotated about the origin with
        // small sine and cosine corrections, then shifted by 0.0065 in longitude and 0.006 in
        // latitude. At 0,0 the radius z is 0, so the result is exactly lat 0.006, lng 0.0065.
        double x = gg_lng, y = gg_lat;
        // PI * 3000 / 180
        double x_pi = 52.35987755982988;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new BDLocationBean(bd_lat, bd_lng);
    }


}
