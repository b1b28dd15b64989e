/*
 * Checks Android runtime permissions for location, camera and storage, and when they are missing
 * either asks for them or shows a dialog that leads to the app's system settings page. Most
 * methods act on MainActivity taken from the YkcApp singleton; only checkAllPermissions uses the
 * activity it is given. The boolean methods say whether a permission is already held, while
 * checkPermission and checkPermissions return an int status. Each request is asynchronous: a false
 * or non-granted return means a prompt was started. The user's answer comes back later through the
 * activity's permission-result callback, under code 8008, 1202 or 1203.
 */
package com.jalrodex.yunkuaichong.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrodex.yunkuaichong.MainActivity;
import com.jalrodex.yunkuaichong.common.YkcApp;

/**
 * 6.0动态请求权限
 */
public class PermissionUtil {

    /**
     * 请求权限
     *
     * @param activity
     * @return true：已经全部获取权限。false 未获取全部权限
     */
    public static boolean checkAllPermissions(Activity activity) {
        // If any permission is missing, allGranted turns false and both are requested together
        // under code 8008; the return does not wait for the user's answer.
        String[] permissions = new String[]{
                android.Manifest.permission.ACCESS_COARSE_LOCATION,  // 模糊定位
                android.Manifest.permission.ACCESS_FINE_LOCATION  // 精确导航
        };
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            int result = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        int requestCode = 8008;
        if (!allGranted) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return allGranted;
    }

    /**
     * 检查和请求是否有定位权限
     *
     * @return
     */
    public static boolean hasLocationPermission() {
        MainActivity mainAct = YkcApp.getInstance().getMainActivity();
        // Returns true when fine location is granted and otherwise the coarse result; coarse
        // granted with fine denied gives true. It only checks and never prompts.
        boolean location_permission = ContextCompat.checkSelfPermission(mainAct, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        location_permission = ContextCompat.checkSelfPermission(mainAct, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ? location_permission : true;

        return location_permission;
    }

    /**
     * 检查和请求是否有相机权限
     *
     * @return
     */
    public static boolean hasCameraPermission() {
        MainActivity mainAct = YkcApp.getInstance().getMainActivity();
        boolean camera_permission = true;
        // When the camera is not granted, a request starts under code 1202 and false is returned
        // at once.
        if (ContextCompat.checkSelfPermission(mainAct, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainAct, new String[]{android.Manifest.permission.CAMERA}, 1202);
            camera_permission = false;
        }
        return camera_permission;
    }


    /**
     * 单权限检测
     *
     * @param permission
     * @param explain
     * @return
     */
    public static int checkPermission(String permission, String explain) {
        // Before Android 6.0 permissions are granted at install, so PERMISSION_GRANTED is returned
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Activity activity = YkcApp.getInstance().getMainActivity();
            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                // 检查权限
                boolean showReq = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

                // The rationale flag is false both before the first request and after the user
                // chose not to be asked again. In that case the explain text is shown with a
                // button that opens this app's details page in system settings; otherwise the
                // system prompt is shown under code 1202. Either way PERMISSION_DENIED is
                // returned.
                if (!showReq) {
                    DialogUtil.showTipDlg(activity, explain, new OnDialogListener() {
                        @Override
                        public void onOkClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onCancelClick(View v) {
                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 1202);
                }
            } else {
                return result;
            }
            return result;
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 多权限检测
     *
     * @param permissions
     * @param explain
     * @return
     */
    public static int checkPermissions(String[] permissions, String explain, boolean force, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Activity activity = YkcApp.getInstance().getMainActivity();
            int req_status = 0;
            // Stops at the first denied permission. Status 1 means a rationale should be shown, so
            // a direct request can still work; 2 means it should not, which leads to the settings
            // dialog; 0 means all are granted.
            for (String permision : permissions) {
                int result = ContextCompat.checkSelfPermission(activity, permision);
                if (result == PackageManager.PERMISSION_DENIED) {
                    // 检查权限
                    boolean showReq = ActivityCompat.shouldShowRequestPermissionRationale(activity, permision);
                    if (!showReq) {
                        req_status = 2;
                    } else {
                        req_status = 1;
                    }
                    break;
                }
            }
            if (req_status == 0) // 已经获取
            {
                return PackageManager.PERMISSION_GRANTED;
            }

            // Without force, prompts are limited to one per 48 hours per key: 48*60*60*1000 is
            // 172,800,000 ms. On the first call the stored default of 0 makes the gap larger than
            // that window, so the prompt goes ahead.
            if (!force) {
                // 判断是否已提醒过
                Long last_time = PreferencesUtil.readLong(activity, key, 0L);
                Long current_time = System.currentTimeMillis();
                if ((current_time - last_time) < (48 * 60 * 60 * 1000)) {
                    // -3 means the last prompt for this key falls within the window, so no request
                    // or dialog is made.
                    req_status = -3;
                    return req_status;
                }
                // The timestamp is saved before prompting, so the prompt counts even if the user
                // dismisses it.
                PreferencesUtil.saveLong(activity, key, current_time);
            }

            if (req_status == 1) {
                ActivityCompat.requestPermissions(activity, permissions, 1203);
                req_status = -1;
                return req_status;

            } else if (req_status == 2) {
                DialogUtil.showTipDlg(activity, explain, new OnDialogListener() {
                    @Override
                    public void onOkClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancelClick(View v) {
                    }
                });

            }
            // Both prompt paths return -1, which equals PERMISSION_DENIED, while the granted path
            // returns 0.
            req_status = -1;
            return req_status;
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测相机权限
     *
     * @return
     */
    public static int checkCameraPermission(String explain) {
        return checkPermission(android.Manifest.permission.CAMERA, explain);
    }

    /**
     * 检测内存权限
     *
     * @return
     */
    public static int checkStoragePermission(String explain) {
        return checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, explain);
    }

    /**
     * 检测定位权限
     *
     * @return
     */
    public static int checkLocationPermission(String explain, boolean force) {
        // Location is checked as fine, then coarse, and throttled under the key
        // "location_check_permission"; the one-argument overload below always uses the throttle.
        return checkPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, explain, force, "location_check_permission");
    }

    public static int checkLocationPermission(String explain) {
        return checkLocationPermission(explain, false);
    }

    /**
     * 检查和请求是否有存储权限
     *
     * @return
     */
    public static boolean hasStorgePermission() {
        MainActivity mainAct = YkcApp.getInstance().getMainActivity();
        boolean sdcard_permission = true;
        // Uses request code 1203, the same code checkPermissions uses, so a result handler
        // receives both under one code.
        if (ContextCompat.checkSelfPermission(mainAct, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainAct, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1203);
            sdcard_permission = false;
        }
        return sdcard_permission;
    }
}
