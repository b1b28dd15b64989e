/*
 * Wraps EasyPermissions in one shared instance that checks and requests location, camera and
 * storage permissions. Each request method stores the caller's PermissionsRequestListener in the
 * instance's single listener field before starting the system request. The code that receives the
 * result can then fetch it with getListener and call onGot or onGotFailed. A second request made
 * before the first answer arrives replaces the stored listener.
 */
package com.jalrodex.yunkuaichong.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsHelper {

    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static PermissionsHelper instance = new PermissionsHelper();

    public static PermissionsHelper getInstance() {
        return instance;
    }

    private PermissionsHelper(){

    }

    private PermissionsRequestListener listener;

    public PermissionsRequestListener getListener() {
        return listener;
    }

    public void setListener(PermissionsRequestListener listener) {
        this.listener = listener;
    }

    // REQ Code
    public static int REQ_LOCATION = 2900;
    public static int REQ_CAMERA = 2901;
    public static int REQ_STORAGE = 2902;
    public static int REQ_CAMERA_STORAGE = 2903;

    /**
     * 是否有定位权限
     * @return
     */
    public boolean hasLocationPermission(Context context){
        // True only when both fine and coarse location are granted, which is stricter than
        // PermissionUtil.hasLocationPermission, where fine alone is enough.
        return EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 请求定位权限
     * @param context
     * @param listener
     */
    public void requestLocationPermission(FragmentActivity context, PermissionsRequestListener listener){
        this.listener = listener;
        // The listener is stored before the request starts so that it is in place when the result
        // arrives; this request carries an empty rationale string under REQ_LOCATION.
        EasyPermissions.requestPermissions(context, "", REQ_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 是否有摄像头权限
     * @param context
     * @return
     */
    public boolean hasCameraPermission(Context context){
        return EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
    }

    /**
     * 请求摄像头权限
     * @param context
     * @param listener
     */
    public void requestCameraPermission(Activity context, PermissionsRequestListener listener){
        this.listener = listener;
        EasyPermissions.requestPermissions(context, "秦充电需要获取您的相机权限", REQ_CAMERA, Manifest.permission.CAMERA);
    }

    /**
     * 是否有存储读取权限
     * @param context
     * @return
     */
    public boolean hasStoragePermission(Context context){
        return EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * 请求存储读取权限
     * @param context
     * @param listener
     */
    public void requestStoragePermission(Activity context, PermissionsRequestListener listener){
        this.listener = listener;
        EasyPermissions.requestPermissions(context, "秦充电需要获取您的存储权限", REQ_CAMERA_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

}
