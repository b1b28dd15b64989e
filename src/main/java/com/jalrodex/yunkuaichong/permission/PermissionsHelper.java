/*
 * Wraps EasyPermissions checks and requests for location, camera and storage. One eagerly created
 * instance remembers only the most recent listener. Each request method saves its listener before
 * asking, so the code that handles the permission result can fetch it through getListener. A
 * second request made before the first one is answered replaces the first one's listener. The
 * request codes tell the answers apart when they come back.
 */
package com.jalrodex.yunkuaichong.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.jalrodex.yunkuaichong.utils.PermissionsRequestListener;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsHelper {
    /**
     * These are the request codes passed to EasyPermissions, and the result callback receives them
     * back. They are non-final statics, so any code can change them.
     */
    public static int REQ_LOCATION = 2900;
    public static int REQ_CAMERA = 2901;
    public static int REQ_STORAGE = 2902;
    public static int REQ_CAMERA_STORAGE = 2903;

    private PermissionsRequestListener listener;

    private static PermissionsHelper instance = new PermissionsHelper();


    public static PermissionsHelper getInstance() {
        return instance;
    }

    public PermissionsRequestListener getListener() {
        return listener;
    }

    public void setListener(PermissionsRequestListener listener) {
        this.listener = listener;
    }

    private PermissionsHelper() {

    }

    /**
     * 获取定位权限
     */
    public boolean hasLocationPermission(Context context) {
        // Returns true only when both fine and coarse location are granted.
        return EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void requestLocationPermission(FragmentActivity activity, PermissionsRequestListener listener) {
        this.listener = listener;
        // The location request passes an empty rationale string, unlike the camera and storage
        // requests.
        EasyPermissions.requestPermissions(activity, "", REQ_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 获取相机权限
     */
    public boolean hasCameraPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
    }

    public void requestCameraPermission(Activity activity, PermissionsRequestListener listener) {
        this.listener = listener;
        EasyPermissions.requestPermissions(activity, "秦充电需要获取您的相机权限", REQ_CAMERA, Manifest.permission.CAMERA);
    }

    /**
     * 获取存储权限
     */
    public boolean hasStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestStoragePermission(Activity activity, PermissionsRequestListener listener) {
        this.listener = listener;
        // The storage request is tagged with REQ_CAMERA_STORAGE, not REQ_STORAGE, so any result
        // handler has to match on that code.
        EasyPermissions.requestPermissions(activity, "秦充电需要获取您的存储权限", REQ_CAMERA_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }


}
