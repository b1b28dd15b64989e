/*
 * Bridges a JavaScript page in a WebView to native Android features through dsbridge, such as
 * permissions, location, scanning, pictures, local storage, payments, sign-in, sharing, analytics
 * and upgrades. Each @JavascriptInterface method takes one argument from the page. That argument
 * is usually a string split on "," or ",==", or a JSON text, and the method either returns a value
 * directly or answers later through a CompletionHandler. Most calls reach the main activity
 * through YkcApp and use singleton helpers such as PermissionsHelper, Locater, PayHelper and
 * ThirtyAuth. Data replies are Gson JSON of a bean, and errors go through returnErrMsg with code
 * "failed". State shared between calls includes preference flags for permission prompts,
 * single-slot listeners that each call replaces, and the tracked upgrade download.
 */
package com.jalrodex.yunkuaichong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.jalrodex.yunkuaichong.activities.PhoneLoginActivity;
import com.jalrodex.yunkuaichong.activities.ScanActivity;
import com.jalrodex.yunkuaichong.activities.WebPageActivity;
import com.jalrodex.yunkuaichong.activities.routeplan.DriveRouteActivity;
import com.jalrodex.yunkuaichong.bean.AuthMsg;
import com.jalrodex.yunkuaichong.bean.DeviceBean;
import com.jalrodex.yunkuaichong.bean.H5HttpResponse;
import com.jalrodex.yunkuaichong.bean.ItemBean;
import com.jalrodex.yunkuaichong.bean.JsMsgBean;
import com.jalrodex.yunkuaichong.bean.LocationBean;
import com.jalrodex.yunkuaichong.bean.NavTypesBean;
import com.jalrodex.yunkuaichong.bean.PicBase64DataBean;
import com.jalrodex.yunkuaichong.bean.ScanResultBean;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.network.H5HttpUtils;
import com.jalrodex.yunkuaichong.network.upgrade.DownloadManagerUtil;
import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.jalrodex.yunkuaichong.statistics.CustomEvent;
import com.jalrodex.yunkuaichong.thirtyAuth.ThirtyAuth;
import com.jalrodex.yunkuaichong.tools.filecache.FileCache;
import com.jalrodex.yunkuaichong.tools.picture.PictureResultListener;
import com.jalrodex.yunkuaichong.tools.scan.ScanResultListener;
import com.jalrodex.yunkuaichong.utils.DialogUtil;
import com.jalrodex.yunkuaichong.utils.Locater;
import com.jalrodex.yunkuaichong.utils.NavUtil;
import com.jalrodex.yunkuaichong.utils.OnDialogListener;
import com.jalrodex.yunkuaichong.utils.OnLocationListener;
import com.jalrodex.yunkuaichong.utils.PermissionsHelper;
import com.jalrodex.yunkuaichong.utils.PermissionsRequestListener;
import com.jalrodex.yunkuaichong.utils.PreferencesH5Util;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.jalrodex.yunkuaichong.utils.TypeConvert;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.utils.encrypt.aes.AESKeys;
import com.jalrodex.yunkuaichong.utils.encrypt.aes.AESUtils;
import com.jalrodex.yunkuaichong.utils.share.GlobalShareListener;
import com.jalrodex.yunkuaichong.utils.share.QQShareUtil;
import com.jalrodex.yunkuaichong.utils.share.ShareListener;
import com.umeng.analytics.MobclickAgent;
import com.yunkuaichong.jni.YkcNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * JS提供的接口
 */
public class YkcJsApi {

    /**
     * Created lazily by jumpToUpgrade and then reused, so it stays bound to whichever main
     * activity existed at the first upgrade call.
     */
    private DownloadManagerUtil downloadManagerUtil;
    /**
     * Id of the download started by the last jumpToUpgrade call. 0 means no download is tracked,
     * and a nonzero id is cleared before a new download starts.
     */
    private long downLoadId = 0L;

    /**
     * Expects "title,left,right". String.split drops trailing empty strings, so "Home,,Save" gives
     * three parts and sets an empty left text, while "Home,Back," gives only two parts and the
     * call is ignored. A comma inside the title shifts every later part.
     */
    @JavascriptInterface
    public void updateTitle(Object msg){
        String str = msg.toString();
        String[] strArr = str.split(",");
        if(strArr.length < 3){
            return;
        }
        String title = strArr[0];
        String leftBtnTxt = strArr[1];
        String rightBtnTxt = strArr[2];

        if(YkcApp.getInstance().getMainActivity() != null){
            YkcApp.getInstance().getMainActivity().setTitle(title.toString(), leftBtnTxt, rightBtnTxt);
        }
    }
    /**
     * 保存是否加载本地H5的设置
     * @param msg
     */
    @JavascriptInterface
    public void loadH5Local(Object msg){
        // Stores the raw string under "load_h5_local" in the app preferences. Nothing here
        // interprets it, so the code that reads that key decides what the value means.
        PreferencesUtil.saveString(YkcApp.getInstance().getApplicationContext(),
                "load_h5_local", msg.toString());
    }

    /**
     * 设置状态栏颜色
     * @param msg
     */
    @JavascriptInterface
    public void setStatusBar(Object msg){
        String option = msg.toString();
        // Only the exact string "dark" selects the dark status style, and any other value,
        // including "Dark", selects the other one.
        YkcApp.getInstance().getMainActivity().setStatusDark("dark".equals(option));
    }

    /**
     * Delegates to the main activity's upgrade check. The argument is ignored, and the call is
     * dropped when no main activity is registered.
     */
    @JavascriptInterface
    public void checkUpgrade(Object msg){
        if(YkcApp.getInstance().getMainActivity() != null){
            YkcApp.getInstance().getMainActivity().checkUpgrade();
        }
    }

    @JavascriptInterface
    public void showProgress(Object msg){
        String isShow = msg.toString();
        if(YkcApp.getInstance().getMainActivity() != null){
            // "1" shows the progress indicator and every other value hides it.
            YkcApp.getInstance().getMainActivity().showProgress("1".equals(isShow));
        }
    }

    /**
     * 供js获取设备信息
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void getDeviceInfo(Object msg, CompletionHandler handler){
        // Fills the bean from the device number helper and Build constants. The OS release string
        // (for example "13") is what goes into the versionCode field, and the bean is sent as
        // plain Gson JSON rather than as a JsMsgBean.
        Context context = YkcApp.getInstance().getApplicationContext();
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceNo(Utils.getDeviceNo(context));
        deviceBean.setVersionCode(android.os.Build.VERSION.RELEASE);
        deviceBean.setTerminalBrand(android.os.Build.BRAND);
        deviceBean.setTerminalModel(android.os.Build.MODEL);
        handler.complete(new Gson().toJson(deviceBean));
        return;
    }

    /**
     * 设置定位的超时时间
     * @param msg
     */
    @JavascriptInterface
    public void setLocationTimeout(Object msg){
        String str = msg.toString();
        String[] strArr = str.split(",");
        // At least two comma-separated parts are required, but only the first is converted:
        // "8000,x" passes 8000 to Locater, while a lone "8000" is ignored.
        if(strArr.length < 2){
            return;
        }
        int timeout = TypeConvert.toInt(strArr[0]);

        Locater.getInstance().setTimeout(timeout);
    }
    /**
     * 获取定位信息
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void getLocation(Object msg, CompletionHandler handler){
        // equals is called on the literal, so a null argument falls through, and only a String
        // exactly equal to "bd" is rejected.
        if("bd".equals(msg)){
            returnErrMsg(handler, Utils.getString(R.string.not_support_location_type));
            return;
        }
        final MainActivity mainActivity = YkcApp.getInstance().getMainActivity();
        // With permission, locating starts at once. Otherwise the system request runs first, and
        // its result decides between locating and an error reply.
        if(PermissionsHelper.getInstance().hasLocationPermission(mainActivity)){
            doGetLocation(handler);
        } else{
            PermissionsHelper.getInstance().requestLocationPermission(mainActivity, new PermissionsRequestListener() {
                @Override
                public void onGot() {
                    doGetLocation(handler);
                }

                // A denied request answers JS with PermissionsHelper's message, and no location is
                // attempted.
                @Override
                public void onGotFailed(String msg) {
                    returnErrMsg(handler, msg);
                    return;
                }
            });
        }
    }

    private void doGetLocation(final CompletionHandler handler){
        // Locater is a singleton with one listener slot. Each call replaces the listener of any
        // earlier pending request, so only the newest handler gets the result.
        Locater.getInstance().setLocationListener(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean bean) {
                // Locating stops on the first success so that later fixes do not complete the same
                // handler again. The failure branch only reports the message.
                Locater.getInstance().stopLocate();
                handler.complete(new Gson().toJson(bean));
                return;
            }

            @Override
            public void onLocationFailed(String msg) {
                returnErrMsg(handler, msg);
                return;
            }
        });
        Locater.getInstance().startLocate();
    }

    @JavascriptInterface
    public String hasLocationPermission(Object msg){
        // Synchronous variant for JS that returns the string "1" or "0" instead of a boolean.
        MainActivity mainActivity = YkcApp.getInstance().getMainActivity();
        return PermissionsHelper.getInstance().hasLocationPermission(mainActivity) ? "1" : "0";
    }

    /**
     * 检查定位权限，没有时每天最多请求一次
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void checkLocationPermission(Object msg, CompletionHandler handler){
        // Unlike getLocation, this only ensures the permission and never starts locating. Success
        // replies carry "has-location-permission", and "no-tip-again" tells JS the daily prompt
        // was already used.
        final MainActivity mainActivity = YkcApp.getInstance().getMainActivity();
        if(PermissionsHelper.getInstance().hasLocationPermission(mainActivity)){
            returnOkMsg(handler, "has-location-permission");
        } else{
            // canRequestPermission records today's date as soon as it returns true, so the daily
            // quota is spent when the prompt is attempted, whatever the user then chooses.
            if(!canRequestPermission("location")){
                returnErrMsg(handler, "no-tip-again");
                return;
            }
            PermissionsHelper.getInstance().requestLocationPermission(mainActivity, new PermissionsRequestListener() {
                @Override
                public void onGot() {
                    returnOkMsg(handler, "has-location-permission");
                }

                @Override
                public void onGotFailed(String msg) {
                    returnErrMsg(handler, msg);
                }
            });
        }
    }

    /**
     * 判断今天是否请求过该权限弹框
     * @param permission
     */
    private boolean canRequestPermission(String permission){
        // Uses one key per permission name, e.g. "request_permission_date_location". If the stored
        // text differs from Utils.getTodayDate (including the "" default on first use), today is
        // stored and true is returned. A second call on the same day finds equal strings and
        // returns false.
        Context context = YkcApp.getInstance().getApplicationContext();
        String key = "request_permission_date_" + permission;
        String nowDate = Utils.getTodayDate();
        String saveDate = PreferencesUtil.readString(context, key, "");
        boolean canRequest = !nowDate.equals(saveDate);
        if(canRequest) {
            PreferencesUtil.saveString(context, key, nowDate);
        }
        return canRequest;
    }

    private void showRejectPermissionDlg(String tip){
        // Shows a tip dialog whose OK button opens the system details settings page for this app's
        // package. Cancel does nothing.
        final Activity activity = YkcApp.getInstance().getMainActivity();
        DialogUtil.showTipDlg(activity, tip, new OnDialogListener() {
            @Override
            public void onOkClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }

            @Override
            public void onCancelClick(View v) {

            }
        });
    }

    /**
     * 获取支持的导航地图类型
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void getNavTypes(Object msg, CompletionHandler handler){
        // NavUtil reports the installed map apps as a list of type strings. The list is wrapped in
        // NavTypesBean, so JS receives an object rather than a bare array.
        ArrayList<String> list = NavUtil.getInstalledMaps(YkcApp.getInstance().getApplicationContext());
        handler.complete(new Gson().toJson(new NavTypesBean(list)));
        return;
    }

    /**
     * 导航
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void navigator(Object msg, CompletionHandler handler){
        // Expects "type,lat,lng": "gd,31.23,121.47" gives type "gd", lat 31.23 and lng 121.47.
        // NavUtil.startNavigate takes longitude before latitude, which is why lng is passed first
        // below.
        String str = msg.toString();
        String[] strArr = str.split(",");
        if(strArr.length < 3){
            returnErrMsg(handler,Utils.getString(R.string.params_error));
            return;
        }
        final String type = strArr[0];
        final double lat = TypeConvert.toDouble(strArr[1]);
        final double lng = TypeConvert.toDouble(strArr[2]);

        final MainActivity mainActivity = YkcApp.getInstance().getMainActivity();
        // The "bd" and "gd" types need their app installed but no location permission. The
        // empty-list check and the contains check both yield the same error text.
        if("bd".equals(type) || "gd".equals(type)) {
            ArrayList<String> list = NavUtil.getInstalledMaps(YkcApp.getInstance().getApplicationContext());
            if(Utils.isListEmpty(list)){
                returnErrMsg(handler,Utils.getString(R.string.not_install_nav_soft));
                return;
            }
            if(!list.contains(type)){
                returnErrMsg(handler,Utils.getString(R.string.not_install_nav_soft));
                return;
            }
            NavUtil.startNavigate(type, YkcApp.getInstance().getMainActivity(), lng, lat);
            returnOkMsg(handler, "nav success");
            return;
        }
        // Every other type needs location permission first. It is requested when missing, and
        // navigation starts only after it is granted.
        if(PermissionsHelper.getInstance().hasLocationPermission(mainActivity)){
            NavUtil.startNavigate(type, YkcApp.getInstance().getMainActivity(), lng, lat);
            returnOkMsg(handler, "nav success");
            return;
        } else{
            PermissionsHelper.getInstance().requestLocationPermission(mainActivity, new PermissionsRequestListener() {
                @Override
                public void onGot() {
                    NavUtil.startNavigate(type, YkcApp.getInstance().getMainActivity(), lng, lat);
                    returnOkMsg(handler, "nav success");
                }

                @Override
                public void onGotFailed(String msg) {
                    returnErrMsg(handler, msg);
                    return;
                }
            });
        }
    }
    /**
     * 扫码，没有相机权限时先提示
     */
    @JavascriptInterface
    public void scanCode(Object msg, final CompletionHandler handler){
        // The "has_check_camera_permission" flag is shared with the camera branch of chooseImage,
        // so a prompt shown by either call counts for both.
        final MainActivity mainActivity = YkcApp.getInstance().getMainActivity();
        boolean hasPermission = PermissionsHelper.getInstance().hasCameraPermission(mainActivity);
        boolean hasCheck = PreferencesUtil.readBoolean(mainActivity,
                "has_check_camera_permission", false);
        // On the first call without permission, the flag is set and the tip's OK opens the scanner
        // directly. On later calls without permission, OK opens the app settings page instead.
        // Cancel in either dialog sends nothing back to JS.
        if(!hasPermission && !hasCheck){/*没权限，检查一下*/
            PreferencesUtil.saveBoolean(mainActivity, "has_check_camera_permission", true);
            //检查权限
            DialogUtil.showTipDlg(mainActivity,
                    "为了使用扫码功能，需要打开相机权限", false, new OnDialogListener() {
                        @Override
                        public void onOkClick(View v) {
                            doGoToScan(handler);
                        }

                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
        } else if(!hasPermission && hasCheck){
            DialogUtil.showTipDlg(mainActivity,
                    "为了使用扫码功能，需要打开相机权限", new OnDialogListener() {
                        @Override
                        public void onOkClick(View v) {
                            go2Settings("");
                        }

                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
        } else{/*有权限，直接去*/
            doGoToScan(handler);
        }
    }

    private void doGoToScan(final CompletionHandler handler){
        // The listener is a static field of ScanActivity, so it must be set before the activity
        // starts. A later scan replaces it, and only the newest handler gets a result.
        ScanActivity.sScanResultListener = new ScanResultListener() {
            @Override
            public void onScanSuccess(String content, boolean isInput) {
                // isInput marks typed codes as "input" and scanned ones as "scan". onCustomInput
                // sends content "" with type "input".
                ScanResultBean bean = new ScanResultBean(content, isInput ? "input" : "scan");
                handler.complete(new Gson().toJson(bean));
            }

            @Override
            public void onScanFailed(String msg) {
                returnErrMsg(handler, msg);
            }

            @Override
            public void onCustomInput() {
                ScanResultBean bean = new ScanResultBean("", "input");
                handler.complete(new Gson().toJson(bean));
            }
        };
        // The scanner is started from the main activity with an explicit intent, and results come
        // back only through the listener set above.
        Activity activity = YkcApp.getInstance().getMainActivity();
        Intent intent = new Intent();
        intent.setClass(activity, ScanActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 获取图片数据
     */
    @JavascriptInterface
    public void chooseImage(Object msg, final CompletionHandler handler){
        // Returns an error when no main activity exists, because both the dialogs and the picture
        // flow run on it.
        final MainActivity activity = YkcApp.getInstance().getMainActivity();
        if(activity == null){
            returnErrMsg(handler, Utils.getString(R.string.invalid_page));
            return;
        }
        final String option = msg.toString();
        // Only "camera" takes the camera path. Any other option, including "", is treated as
        // storage and is passed to setupPicture unchanged.
        if("camera".equals(option)){
            if(PermissionsHelper.getInstance().hasCameraPermission(activity)){/*有相机权限*/
                doChooseImg(option, activity, handler);
            } else{/*无相机权限*/
                boolean hasCheck = PreferencesUtil.readBoolean(activity,
                        "has_check_camera_permission", false);
                // On the first denial, the flag is set and the dialog's OK requests the
                // permission, with a refusal answered as "no-permission". Later denials skip the
                // system request and offer the settings page, because nothing in this class clears
                // the flag.
                if(!hasCheck){/*第一次检测*/
                    PreferencesUtil.saveBoolean(activity, "has_check_camera_permission", true);
                    DialogUtil.showTipDlg(activity, "上传图片需要使用相机权限",
                            false, new OnDialogListener() {
                                @Override
                                public void onOkClick(View v) {
                                    PermissionsHelper.getInstance().requestCameraPermission(activity, new PermissionsRequestListener() {
                                        @Override
                                        public void onGot() {
                                            doChooseImg(option, activity, handler);
                                        }

                                        @Override
                                        public void onGotFailed(String msg) {
                                            returnErrMsg(handler, "no-permission");
                                        }
                                    });
                                }

                                @Override
                                public void onCancelClick(View v) {

                                }
                            });
                } else{/*不是第一次检测*/
                    DialogUtil.showTipDlg(activity,
                            "上传图片需要使用相机权限", new OnDialogListener() {
                        @Override
                        public void onOkClick(View v) {
                            go2Settings("");
                        }

                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                }
            }
        } else{ /*Storage*/
            if(PermissionsHelper.getInstance().hasStoragePermission(activity)){
                doChooseImg(option, activity, handler);
            } else{
                // Same two-stage flow as the camera branch, but with its own
                // "has_check_storage_permission" flag, so camera and storage prompts are counted
                // separately.
                boolean hasCheck = PreferencesUtil.readBoolean(activity,
                        "has_check_storage_permission", false);
                if(!hasCheck){/*第一次检测*/
                    PreferencesUtil.saveBoolean(activity, "has_check_storage_permission", true);
                    DialogUtil.showTipDlg(activity,
                            "上传图片需要使用相册权限",
                            false, new OnDialogListener() {
                                @Override
                                public void onOkClick(View v) {
                                    PermissionsHelper.getInstance().requestStoragePermission(activity, new PermissionsRequestListener() {
                                        @Override
                                        public void onGot() {
                                            doChooseImg(option, activity, handler);
                                        }

                                        @Override
                                        public void onGotFailed(String msg) {
                                            returnErrMsg(handler, "no-permission");
                                        }
                                    });
                                }

                                @Override
                                public void onCancelClick(View v) {

                                }
                            });
                } else{/*不是第一次检测*/
                    DialogUtil.showTipDlg(activity, "上传图片需要使用相册权限", new OnDialogListener() {
                        @Override
                        public void onOkClick(View v) {
                            go2Settings("");
                        }

                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                }
            }
        }
    }

    private void doChooseImg(String option, MainActivity activity, final CompletionHandler handler){
        // The picture comes back as base64 text inside PicBase64DataBean. On failure, the
        // get_image_failed string is put in front of the listener's message.
        activity.setupPicture(option, new PictureResultListener() {
            @Override
            public void onLoadPicSuccess(String base64Data) {
                handler.complete(new Gson().toJson(new PicBase64DataBean(base64Data)));
            }

            @Override
            public void onLoadPicFailed(String msg) {
                returnErrMsg(handler, Utils.getString(R.string.get_image_failed) + msg);
            }
        });
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callTel(Object msg, CompletionHandler handler){
        /*1,检查是否获得了权限？*/
        Activity activity = YkcApp.getInstance().getMainActivity();
        // Without CALL_PHONE, the permission is requested with request code 1204 and an error is
        // answered at once. The grant result is not awaited, so JS has to call again once the
        // permission exists.
        if(ActivityCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") !=
                PackageManager.PERMISSION_GRANTED){
            //没有授权，申请权限
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"},
                    1204);
            returnErrMsg(handler, Utils.getString(R.string.no_call_authority));
            return;
        }
        /*2,有权限 拨打电话*/
        String telNum = msg.toString();
        // The argument is appended to "tel:" as given, e.g. "5551234" becomes tel:5551234, and
        // ACTION_CALL dials directly.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum)));
        returnOkMsg(handler,"");
        return;
    }

    /**
     * 保存一个
     * @param msg
     */
    @JavascriptInterface
    public void saveItem2Native(Object msg){
        // Expects "key,==value": "token,==abc" stores "abc" under "token". Anything after a second
        // ",==" is dropped. An empty value also vanishes under split's trailing-empty rule, so
        // "token,==" is ignored.
        String data = msg.toString();
        String[] strArr = data.split(",==");
        if(strArr.length < 2){
            return ;
        }
        String key = strArr[0];
        String value = strArr[1];
        PreferencesH5Util.saveString(YkcApp.getInstance().getApplicationContext(), key, value);
        PreferencesH5Util.readString(YkcApp.getInstance().getApplicationContext(), key, "");
    }

    /**
     * js调取本机token
     */
    @JavascriptInterface
    public String getNativeItem(Object msg){
        // Returns "" for an empty name or an unknown key, so a missing key and one stored as empty
        // text look the same to JS.
        String item = msg.toString();
        String content = "";
        if(Utils.isStringEmpty(item)){
            return content;
        }
        Context context = YkcApp.getInstance().getApplicationContext();
        if(PreferencesH5Util.containKey(context, item)){
            content = PreferencesH5Util.readString(context, item, "");
        }
        return content;
    }

    @JavascriptInterface
    public boolean setNativeItem(Object msg){
        String item = msg.toString();
        if(Utils.isStringEmpty(item)){
            return false;
        }
        try{
            Log.d("Native","setToken");
            // Expects an object like {"key":"token","value":"abc"}. A missing key or value makes
            // getString throw, and false is returned. An empty key also returns false, while an
            // empty value is stored.
            JSONObject jsonObj = new JSONObject(item);
            String key = jsonObj.getString("key");
            String value = jsonObj.getString("value");
            if(Utils.isStringEmpty(key)){
                return false;
            }
            PreferencesH5Util.saveString(YkcApp.getInstance().getApplicationContext(),
                    key, value);
            return true;
        } catch (JSONException e){
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void clearNativeItem(Object msg){
        // Removes the key only when it is present, so clearing an unknown name does nothing.
        String item = msg.toString();
        Log.d("Native","clearToken " + item);
        Context context = YkcApp.getInstance().getApplicationContext();
        if(PreferencesH5Util.containKey(context, item)) {
            PreferencesH5Util.removeByKey(context, item);
        }
    }

    /**
     * 清理所有缓存
     */
    @JavascriptInterface
    public void clearAllNativeItems(Object msg){
        // Goes further than clearItemsFromNative by also clearing FileCache, not just the H5
        // preferences.
        Context context = YkcApp.getInstance().getApplicationContext();
        PreferencesH5Util.clearAll(context);
        FileCache.clearAllItems(context);
    }

    /**
     * 读取缓存
     * @param msg
     * @param handler
     */
    @JavascriptInterface
    public void readItemFromNative(Object msg, CompletionHandler handler){
        String key = msg.toString();
        // A missing key comes back as content "" inside an ItemBean.
        String content = PreferencesH5Util.readString(YkcApp.getInstance().getApplicationContext(), key, "");
        ItemBean bean = new ItemBean();
        bean.setContent(content);
        handler.complete(new Gson().toJson(bean));
        return;
    }

    @JavascriptInterface
    public void deleteItemFromNative(Object msg){
        String key = msg.toString();
        // Overwrites the value with "" instead of removing the key, so containKey stays true and
        // getNativeItem returns "". clearNativeItem removes the entry itself.
        PreferencesH5Util.saveString(YkcApp.getInstance().getApplicationContext(), key, "");
    }

    @JavascriptInterface
    public void clearItemsFromNative(Object msg){
        // Clears only the H5 preferences store, and FileCache entries remain, unlike with
        // clearAllNativeItems.
        PreferencesH5Util.clearAll(YkcApp.getInstance().getApplicationContext());
    }

    /**
     * 页面开始
     *
     * @param msg 页面名
     */
    @JavascriptInterface
    public void onPageStarted(Object msg) {
        String pageName = msg.toString();
        if (!Utils.isStringEmpty(pageName)) {
            Log.d("onPage", "onPage1 Started " + pageName);
            // JS should pass the same name to onPageStopped so that the start and end calls to
            // MobclickAgent describe one page.
            MobclickAgent.onPageStart(pageName);
        }
    }

    /**
     * 页面结束
     *
     * @param msg 页面名
     */
    @JavascriptInterface
    public void onPageStopped(Object msg) {
        String pageName = msg.toString();
        if(!Utils.isStringEmpty(pageName)){
            Log.d("onPage", "onPage1  Stopped " + pageName);
            MobclickAgent.onPageEnd(pageName);
        }
    }

    /**
     * 返回密钥
     */
    @JavascriptInterface
    public String getAesKey(Object msg){
        // Returns whatever AESKeys holds at the moment, which setAesKey can replace at runtime.
        String aesKey = AESKeys.getKey();
        return aesKey;
    }

    @JavascriptInterface
    public void setAesKey(Object msg){
        String aesKey = msg.toString();
        // Empty strings are ignored, so this call cannot clear the current key.
        if(!Utils.isStringEmpty(aesKey)){
            AESKeys.setAesKey(aesKey);
        }
    }

    /**
     * 自定义事件统计
     * @param msg 事件的JSON描述（id和参数）
     */
    @JavascriptInterface
    public void onStatisticsEvent(Object msg){
        // Expects JSON that Gson maps onto CustomEvent. An event with null or empty params goes to
        // onEvent, and one with params goes to onEventObject along with the map. Gson throws on
        // malformed JSON, and empty input returns before parsing.
        String str = msg.toString();
        if(Utils.isStringEmpty(str)){
            return;
        }
        CustomEvent customEvent = new Gson().fromJson(str, CustomEvent.class);
        if(customEvent != null){
            Context context = YkcApp.getInstance().getApplicationContext();
            HashMap<String, Object> params = customEvent.getParams();
            if(params == null || params.size() == 0){
                MobclickAgent.onEvent(context, customEvent.getId());
            } else {
                MobclickAgent.onEventObject(context, customEvent.getId(), params);
            }
        }
    }

    @JavascriptInterface
    public void share(Object msg, final CompletionHandler handler){
        // Expects five comma parts: the first is not read, then the qq app id, title, text and
        // image. A comma inside the title or text shifts the later parts.
        String str = msg.toString();
        String[] strArr = str.split(",");
        if(strArr.length < 5){
            returnErrMsg(handler, "分享参数错误");
            return;
        }

        String qqAppId = strArr[1];
        String shareTitle = strArr[2];
        String shareText = strArr[3];
        String shareImg = strArr[4];

        QQShareUtil.setQqAppId(qqAppId);
        // GlobalShareListener holds a single listener, so each share call replaces the previous
        // one, and its callbacks complete this call's handler.
        GlobalShareListener.setListener(new ShareListener() {
            @Override
            public void onShareSuccess() {
                returnOkMsg(handler, "分享成功");
            }

            @Override
            public void onShareFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
        if(YkcApp.getInstance().getMainActivity() != null){
            YkcApp.getInstance().getMainActivity().share(shareTitle, shareText, shareImg);
        }
    }

    @JavascriptInterface
    public void shareMini(Object msg, final CompletionHandler handler){
        // Same five-part layout: the first part is unused, then user name, path, title and image.
        // No app id is set here.
        String str = msg.toString();
        String[] strArr = str.split(",");
        if(strArr.length < 5){
            returnErrMsg(handler, "分享参数错误");
            return;
        }

        String userName = strArr[1];
        String path = strArr[2];
        String shareTitle = strArr[3];
        String shareImg = strArr[4];

        GlobalShareListener.setListener(new ShareListener() {
            @Override
            public void onShareSuccess() {
                returnOkMsg(handler, "分享成功");
            }

            @Override
            public void onShareFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
        if(YkcApp.getInstance().getMainActivity() != null){
            YkcApp.getInstance().getMainActivity().shareMini(userName, path, shareTitle, shareImg);
        }
    }

    @JavascriptInterface
    public void aliPay(Object msg, final CompletionHandler handler){
        // The payment string goes to PayHelper unchanged. Its result becomes an ok or failed reply
        // carrying PayHelper's message.
        String payStr = msg.toString();
        PayHelper.instance.doAliPay(YkcApp.getInstance().getMainActivity(), payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void aliPayV2(Object msg, final CompletionHandler handler){
        // V2 input is encrypted: it is decrypted with the key from YkcNative.getAesKeyNew, parsed
        // as JSON, and only the "aliPay" field is used. An empty decrypt result, non-JSON text and
        // a missing field all end in the same parameter error.
        String encryptStr = msg.toString();
        String payStr = AESUtils.decryptV2(YkcNative.getAesKeyNew(), encryptStr);
        payStr = getValueFromJsonStr(payStr, "aliPay");
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        PayHelper.instance.doAliPay(YkcApp.getInstance().getMainActivity(), payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    /**
     * 解密成V2类型后，从里面得到相应的值
     * @param json
     * @param key
     * @return
     */
    private String getValueFromJsonStr(String json, String key){
        // Returns null for empty input, text that is not a JSON object, or an absent key.
        // getString coerces non-string values, so {"wxPay":{"a":1}} yields the text {"a":1}.
        if(Utils.isStringEmpty(json)){
            return null;
        }
        String ret = null;
        if(!Utils.isStringEmpty(json)){
            try{
                JSONObject obj = new JSONObject(json);
                if(obj.has(key)){
                    ret = obj.getString(key);
                }
            } catch(JSONException e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    @JavascriptInterface
    public void aliH5PayV2(Object msg, final CompletionHandler handler){
        // The install check runs before decryption, so a missing client is reported even when the
        // payload is also bad.
        if(!Utils.isAliPayInstalled(YkcApp.getInstance().getMainActivity())){
            returnErrMsg(handler, "请下载并安装支付宝客户端");
            return;
        }
        String encryptStr = msg.toString();
        String payStr = AESUtils.decryptV2(YkcNative.getAesKeyNew(), encryptStr);
        // Here the field read from the decrypted JSON is "qrCode", and it is handed to doAliH5Pay.
        payStr = getValueFromJsonStr(payStr, "qrCode");
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        PayHelper.instance.doAliH5Pay(YkcApp.getInstance().getMainActivity(), payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void aliH5Pay(Object msg, final CompletionHandler handler){
        // Unencrypted variant: after the install check, the argument goes to doAliH5Pay as given,
        // with no empty check.
        if(!Utils.isAliPayInstalled(YkcApp.getInstance().getMainActivity())){
            returnErrMsg(handler, "请下载并安装支付宝客户端");
            return;
        }
        String payParams = msg.toString();
        PayHelper.instance.doAliH5Pay(YkcApp.getInstance().getMainActivity(), payParams, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void wxPay(Object msg, final CompletionHandler handler){
        String payStr = msg.toString();
        // Empty input is rejected before the install check, and this payment call passes no
        // activity to PayHelper.
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        if(!Utils.isWxInstalled(YkcApp.getInstance().getApplicationContext())){
            returnErrMsg(handler, "请下载并安装微信客户端");
            return;
        }
        PayHelper.instance.doWxPay(payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void wxPayV2(Object msg, final CompletionHandler handler){
        String encryptStr = msg.toString();
        // Decrypts and reads "wxPay" before checking that the client is installed. This is the
        // reverse of aliH5PayV2's order, so a bad payload reports the parameter error first.
        String payStr = AESUtils.decryptV2(YkcNative.getAesKeyNew(), encryptStr);
        payStr = getValueFromJsonStr(payStr, "wxPay");
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        if(!Utils.isWxInstalled(YkcApp.getInstance().getApplicationContext())){
            returnErrMsg(handler, "请下载并安装微信客户端");
            return;
        }
        PayHelper.instance.doWxPay(payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void wxSmallProgramPay(Object msg, final CompletionHandler handler){
        // Same checks as wxPay, but routed to doWxSmallProgramPay.
        String payStr = msg.toString();
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        if(!Utils.isWxInstalled(YkcApp.getInstance().getApplicationContext())){
            returnErrMsg(handler, "请下载并安装微信客户端");
            return;
        }
        PayHelper.instance.doWxSmallProgramPay(payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void zhPay(Object msg, final CompletionHandler handler){
        // After rejecting empty input, passes the main activity and the raw string to doZhPay.
        String payStr = msg.toString();
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        PayHelper.instance.doZhPay(YkcApp.getInstance().getMainActivity(), payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void zhPayV2(Object msg, final CompletionHandler handler){
        String encryptStr = msg.toString();
        String payStr = AESUtils.decryptV2(YkcNative.getAesKeyNew(), encryptStr);
        // The decrypted JSON must carry the request under "jsonRequestData".
        payStr = getValueFromJsonStr(payStr, "jsonRequestData");
        if(Utils.isStringEmpty(payStr)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        PayHelper.instance.doZhPay(YkcApp.getInstance().getMainActivity(), payStr, new PayHelper.PayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    returnOkMsg(handler, msg);
                } else{
                    returnErrMsg(handler, msg);
                }
            }
        });
    }

    @JavascriptInterface
    public void wxAuth(Object msg, final CompletionHandler handler){
        // The argument is the app id itself. On success, the AuthMsg is sent as its own Gson JSON
        // rather than inside a JsMsgBean, so success and failure replies have different shapes.
        String appId = msg.toString();
        if(Utils.isStringEmpty(appId)){
            returnErrMsg(handler, "appId不能为空");
            return;
        }
        if(!Utils.isWxInstalled(YkcApp.getInstance().getApplicationContext())){
            returnErrMsg(handler, "请下载并安装微信客户端");
            return;
        }
        ThirtyAuth.getInstance().wxAuth(appId, new ThirtyAuth.AuthListener() {
            @Override
            public void authSuccess(AuthMsg authMsg) {
                String jsonStr = new Gson().toJson(authMsg);
                handler.complete(jsonStr);
            }

            @Override
            public void authFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
    }

    @JavascriptInterface
    public void aliAuth(Object msg, final CompletionHandler handler){
        // The argument is the result of an earlier step and is passed to ThirtyAuth.aliAuth as
        // given. Only emptiness is checked here.
        String step1Result = msg.toString();
        if(Utils.isStringEmpty(step1Result)){
            returnErrMsg(handler, "授权信息为空");
            return;
        }
        ThirtyAuth.getInstance().aliAuth(step1Result, new ThirtyAuth.AuthListener() {
            @Override
            public void authSuccess(AuthMsg authMsg) {
                String jsonStr = new Gson().toJson(authMsg);
                handler.complete(jsonStr);
            }

            @Override
            public void authFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
    }

    @JavascriptInterface
    public void httpRequest(Object msg, final CompletionHandler handler){
        // The argument is the request URL. A response body is wrapped in H5HttpResponse.data, and
        // failures use the failed message. Each call builds its own H5HttpUtils, so concurrent
        // requests keep separate listeners.
        String url = msg.toString();
        if(Utils.isStringEmpty(url)){
            returnErrMsg(handler, "请求参数为空");
            return;
        }
        H5HttpUtils httpUtils = new H5HttpUtils(new H5HttpUtils.HttpResponseListener() {
            @Override
            public void onSuccess(String body) {
                H5HttpResponse h5HttpResponse = new H5HttpResponse();
                h5HttpResponse.setData(body);
                String jsonStr = new Gson().toJson(h5HttpResponse);
                handler.complete(jsonStr);
            }

            @Override
            public void onFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
        httpUtils.doRequest(url);
    }

    /**
     * 通过H5页面打开另外一个页面
     * @param msg
     */
    @JavascriptInterface
    public void loadPageInNative(Object msg){
        // Expects "title,==url" or just "url". "Help,==page-url" gives title "Help", while a
        // single part gives the fixed default title and uses the whole string as the URL.
        String str = msg.toString();
        String[] strArr = str.split(",==");
        String title = strArr.length > 1 ? strArr[0] : "秦充电";
        String url = strArr.length > 1 ? strArr[1] : strArr[0];
        // Online service pages are not loaded as given. Their query is parsed, and
        // doCallOnLineService builds the page again from the same three parameters.
        if(url.contains("wx.service-host.example/app/online_service.html")){
            String phone = "";
            String userId = "";
            String userName = "";
            // Only a URL with exactly one "?" is parsed. Pairs without a value are skipped, a
            // value containing "=" keeps only its first piece, and unknown names are ignored. For
            // "?userId=7&userName=&phone=555", userId is "7", userName stays "" and phone is
            // "555".
            String[] array = url.split("\\?");
            if(array != null && array.length == 2){ /*从url的查询参数中取用户信息*/
                String parmStr = array[1];
                String[] params = parmStr.split("&");
                for(int i = 0; i < params.length; i++){
                    String[] pair = params[i].split("=");
                    if(pair == null || pair.length <= 1){
                        continue;
                    }
                    if("userId".equals(pair[0])){
                        userId = pair[1];
                    } else if("userName".equals(pair[0])){
                        userName = pair[1];
                    }
                    if("phone".equals(pair[0])){
                        phone = pair[1];
                    }
                }
            }
            doCallOnLineService(userId, userName, phone);
        } else{
            // Other URLs open in WebPageActivity, with the title and url passed in the bundle.
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            YkcApp.getInstance().getMainActivity().jumpToPage(WebPageActivity.class, bundle, false);
        }
    }

    @JavascriptInterface
    public void aliPostPayAuth(Object msg, final CompletionHandler handler){
        String params = msg.toString();
        if(Utils.isStringEmpty(params)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        // Passes the static MainActivity.currentActivity rather than YkcApp's main activity.
        ThirtyAuth.getInstance().aliPostPayAuth(MainActivity.currentActivity, params, new ThirtyAuth.AuthListener() {
            @Override
            public void authSuccess(AuthMsg authMsg) {
                String jsonStr = new Gson().toJson(authMsg);
                handler.complete(jsonStr);
            }

            @Override
            public void authFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
    }

    @JavascriptInterface
    public void wxPostPayAuth(Object msg, final CompletionHandler handler){
        String params = msg.toString();
        if(Utils.isStringEmpty(params)){
            returnErrMsg(handler, "充值参数错误");
            return;
        }
        // Same pattern for the wx post-pay flow, again using MainActivity.currentActivity.
        ThirtyAuth.getInstance().wxPostPayAuth(MainActivity.currentActivity, params, new ThirtyAuth.AuthListener() {
            @Override
            public void authSuccess(AuthMsg authMsg) {
                String jsonStr = new Gson().toJson(authMsg);
                handler.complete(jsonStr);
            }

            @Override
            public void authFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        });
    }

    @JavascriptInterface
    public void oneKeyAuth(Object msg, final CompletionHandler handler){
        // The bridge must supply a JSONArray. Any other argument type makes the cast throw
        // ClassCastException before ThirtyAuth is called. The array is passed after the listener.
        JSONArray params = (JSONArray)msg;
        ThirtyAuth.getInstance().oneKeyAuth(new ThirtyAuth.AuthListener() {
            @Override
            public void authSuccess(AuthMsg authMsg) {
                String jsonStr = new Gson().toJson(authMsg);
                handler.complete(jsonStr);
            }

            @Override
            public void authFailed(String msg) {
                returnErrMsg(handler, msg);
            }
        }, params);
    }

    @JavascriptInterface
    public String testSyn(Object msg) {
        // Echo for the synchronous path: "hi" returns "hi［syn call］".
        return msg + "［syn call］";
    }

    /**
     * 获取本机app的版本名称
     *
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String getAppVersion(Object msg) {
        Context context = YkcApp.getInstance().getApplicationContext();
        // Returns the version name that Utils reports, which is text rather than a numeric code.
        String version = Utils.getVersionName(context);
        return version;
    }

    @JavascriptInterface
    public void jumpToUpgrade(Object msg) {
        // The first call binds the download helper to the current main activity. A download from
        // an earlier call is cleared before the new one starts, so only one upgrade download is
        // tracked. The argument is passed as the download address.
        if(downloadManagerUtil == null){
            downloadManagerUtil = new DownloadManagerUtil(YkcApp.getInstance().getMainActivity());
        }
        if(downLoadId != 0){
            downloadManagerUtil.clearCurrentTask(downLoadId);
            downLoadId = 0;
        }
        downLoadId = downloadManagerUtil.download(msg.toString(),
                Utils.getString(R.string.app_name),
                "下载完成后点击安装");
    }

    @JavascriptInterface
    public void exitApp(Object msg) {
        // Delegates exit handling to the main activity.
        YkcApp.getInstance().getMainActivity().exitApp();
    }

    /**
     * 获取手机状态栏高度
     *
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String getStatusHeight(Object msg) {
        Context context = YkcApp.getInstance().getApplicationContext();
        int statusHeight = Utils.getStatusBarHeight(context);
        // Returned as text, e.g. 72 becomes "72", because this bridge call returns a String.
        return "" + statusHeight;
    }

    /**
     * 获取安全区域的高度
     * @param msg
     * @return
     */
    @JavascriptInterface
    public Integer getSafeAreaHeight(Object msg){
        // Always returns 0, and no measurement happens here.
        int safeAreaHeight = 0;
        return safeAreaHeight;
    }

    @JavascriptInterface
    public void callOnlineService(Object msg) {
        // Expects JSON with userId, userAccount and userPhone, where userAccount feeds the
        // userName parameter. Any missing key throws JSONException, which is printed, and no page
        // opens.
        if(Utils.isStringEmpty(msg.toString())) return;
        try{
            JSONObject jsonObj = new JSONObject(msg.toString());
            String userId = jsonObj.getString("userId");
            String userName = jsonObj.getString("userAccount");
            String phone = jsonObj.getString("userPhone");
            doCallOnLineService(userId, userName, phone);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void doCallOnLineService(String userId, String userName, String phone) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "在线客服");
        // Values are appended to the query as given, in the userId, userName, phone order that
        // loadPageInNative parses back.
        bundle.putString("url", "https://wx.service-host.example/app/online_service.html?userId=" + userId
                + "&userName=" + userName + "&phone=" + phone);
        YkcApp.getInstance().getMainActivity().jumpToPage(WebPageActivity.class, bundle, false);
    }

    @JavascriptInterface
    public void closeOneKeyLoginView(Object msg){
        // PhoneLoginActivity exposes a static instance, and when none is set the call does
        // nothing.
        if(PhoneLoginActivity.getInstance() != null){
            PhoneLoginActivity.getInstance().finish();
        }
    }

    /**
     * 保存服务地址并重新加载页面
     */
    @JavascriptInterface
    public void loadLocalUrl(Object msg) {
        // The server address is saved only while a main activity exists, and loadPage then reloads
        // it there.
        if(YkcApp.getInstance().getMainActivity() != null){
            PreferencesUtil.saveString(YkcApp.getInstance().getApplicationContext(),
                    "txt_server", msg.toString());
            YkcApp.getInstance().getMainActivity().loadPage();
        }
    }

    @JavascriptInterface
    public void routePlan(Object msg){
        Activity activity = YkcApp.getInstance().getMainActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, DriveRouteActivity.class);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public String getAppScheme(Object msg){
        String scheme = "";
        try{
            ApplicationInfo appInfo = YkcApp.getInstance().getPackageManager()
                    .getApplicationInfo(YkcApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            String tag = "YKC_SCHEME";
            // Reads this package's "YKC_SCHEME" meta-data entry. Bundle.getString returns null
            // when the entry is absent, and a failed package lookup leaves "".
            scheme = appInfo.metaData.getString(tag);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return scheme;
    }

    /**
     * 跳到设置页面，打开权限
     * @param msg
     */
    @JavascriptInterface
    public void go2Settings(Object msg){
        // Also called internally by the permission dialogs with an empty argument, which is
        // ignored.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", YkcApp.getInstance().getMainActivity().getPackageName(), null));
        YkcApp.getInstance().getMainActivity().startActivity(intent);
    }

    @JavascriptInterface
    public String getDeviceId(Object msg){
        // Falls back in order: Build.SERIAL, then ANDROID_ID when the serial is empty or
        // "unknown", then a random UUID stored under "app_device_id". The stored UUID is read only
        // when both platform values are empty, and once created it is reused. Every result carries
        // the "android-" prefix.
        String deviceId = android.os.Build.SERIAL;
        if (Utils.isStringEmpty(deviceId) || "unknown".equals(deviceId)) {
            deviceId = Settings.Secure.getString(YkcApp.getInstance().getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }
        if(Utils.isStringEmpty(deviceId)) {
            Context context = YkcApp.getInstance().getApplicationContext();
            deviceId = PreferencesUtil.readString(context, "app_device_id", "");
            if(Utils.isStringEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                PreferencesUtil.saveString(context, "app_device_id", deviceId);
            }
        }
        deviceId = "android-" + deviceId;
        return deviceId;
    }

    /**
     * 获取网络类型
     * @param msg
     * @return
     */
    @JavascriptInterface
    public String getNetworkType(Object msg) {
        Context context = YkcApp.getInstance().getApplicationContext();
        String type = Utils.getNetworkType(context);
        // An empty result is replaced with a fixed readable text, so JS never receives "".
        return Utils.isStringEmpty(type) ? "未获取到网络类型" : type;
    }

    @JavascriptInterface
    public void openWeChat(Object msg) {
        Context context = YkcApp.getInstance().getApplicationContext();
        // Launches the "com.tencent.mm" package only when Utils.isWxInstalled passes and a main
        // activity exists. Otherwise nothing happens, and nothing is returned either way.
        if(Utils.isWxInstalled(context)){
            Activity activity = YkcApp.getInstance().getMainActivity();
            if(activity != null){
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm"));
            }
        }
    }

    @JavascriptInterface
    public void testAsyn(Object msg, CompletionHandler handler) {
        // Async echo: "hi" completes with "hi [ asyn call]".
        handler.complete(msg + " [ asyn call]");
    }

    /************************ 返回给JS的函数 ***************************/
    private void returnErrMsg(CompletionHandler handler, String msg){
        // Error replies carry code "failed" plus the message, serialized by Gson.
        handler.complete(new Gson().toJson(new JsMsgBean().code("failed").message(msg)));
    }

    private void returnOkMsg(CompletionHandler handler, String msg){
        // Sets only the message, so the code is whatever JsMsgBean holds by default.
        handler.complete(new Gson().toJson(new JsMsgBean().message(msg)));
    }
}
