/*
 * Singleton that keeps the one AuthListener shared by every third-party authorization flow and
 * starts those flows. Each start method stores the caller's listener, replacing any earlier one,
 * and then launches its flow. WeChat results come back through WXEntryActivity, which reads
 * getListener. Alipay authorization runs authV2 on a worker thread and posts the outcome to
 * aliAuthHandler, which calls the listener on the looper thread that created the handler. One-key
 * login turns a JSON protocol array into a list and opens PhoneLoginActivity.
 */
package com.jalrodex.yunkuaichong.thirtyAuth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.jalrodex.yunkuaichong.activities.PhoneLoginActivity;
import com.jalrodex.yunkuaichong.bean.AuthMsg;
import com.jalrodex.yunkuaichong.bean.PhoneLoginProtocol;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.wxapi.WeiXinAPIHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述: 三方授权
 */
public class ThirtyAuth {

    /**
     * Created eagerly when the class loads; because aliAuthHandler is a field built with the
     * no-argument Handler constructor, the thread that first loads this class must have a looper,
     * and Alipay results are delivered on that thread.
     */
    public static ThirtyAuth instance = new ThirtyAuth();

    public static ThirtyAuth getInstance(){
        return instance;
    }

    private static final int ALI_SDK_AUTH_FLAG = 2;

    private AuthListener listener;

    /**
     * 微信授权
     */
    public void wxAuth(String url, AuthListener listener){
        // When the helper is missing or not usable, nothing happens: the listener is neither
        // stored nor called.
        if (null != WeiXinAPIHelper.getInstance() && WeiXinAPIHelper.getInstance().isUseAble()){
            this.listener = listener;
            WeiXinAPIHelper.getInstance().doAuth();
        }
    }

    /**
     * 微信免密支付授权
     */
    public void wxPostPayAuth(Context context, String permissionsToken, AuthListener listener){
        if (null != WeiXinAPIHelper.getInstance() && WeiXinAPIHelper.getInstance().isUseAble()){
            this.listener = listener;
            WeiXinAPIHelper.getInstance().doPostPayAuth(permissionsToken);
        }
    }

    /**
     * 支付宝授权
     */
    public void aliAuth(final String authInfo, AuthListener listener){
        // Stored before the worker thread starts so the handler finds it when the result arrives.
        this.listener = listener;
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // authV2 blocks until the user finishes, which is why it runs on its own thread;
                // it is given the app's main activity.
                Map<String,String> rawResult = new AuthTask(YkcApp.getInstance().getMainActivity()).authV2(authInfo, true);
                AliAuthResult authResult = new AliAuthResult(rawResult, false);
                // Success needs both status "9000" and result code "200"; status "6001" gives the
                // cancel reason, and any other combination gives "授权失败".
                if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    //获取alipay_open_id,调支付时作为参数extern_token的value
                    //传入，则支付账户为该授权账户
                    AuthMsg msg = new AuthMsg(authResult.getAuthCode(), authResult.getAlipayOpenId(), authResult.getUserId());
                    // Message what 0 carries an AuthMsg; the failure branch sends what -1 carrying
                    // a reason string, which aliAuthHandler tells apart by checking for 0.
                    aliAuthHandler.sendMessage(aliAuthHandler.obtainMessage(0, msg));
                } else {
                    String errorReason = "授权失败";
                    if (TextUtils.equals(authResult.getResultStatus(), "6001")){
                        errorReason = "用户取消授权";
                    }
                    //其他状态值则为授权失败
                    aliAuthHandler.sendMessage(aliAuthHandler.obtainMessage(-1, errorReason));
                }
            }
        };
        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }


    /**
     * 支付宝免密支付
     */
    public void aliPostPayAuth(Context context, String url, AuthListener listener){
        // The listener is stored even when Alipay is missing, so the failure report just below
        // reaches it.
        this.listener = listener;
        if (Utils.isAliPayInstalled(context)){
            try {
                String str = "https://render.alipay.com/p/yuyan/180020010000706007/index.html?signStr=";
                URLEncoder.encode(str + URLEncoder.encode(url,"utf-8"),"utf-8");
                // The view intent opens the url argument as given; if no activity can handle it,
                // or an exception is thrown, the listener is not called.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                if( intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.listener.authFailed("app not installed");
        }
    }


    /**
     * 一键登录
     */
    public void oneKeyAuth(AuthListener listener, JSONArray array){
        // Returns before storing the listener when the phone SDK did not initialize, so the caller
        // hears nothing.
        if (!YkcApp.getInstance().isInitPhoneSdkSuccess()) return;
        this.listener = listener;
        //协议[{"隐私协议":"..."},{"充值协议":"..."}]

        ArrayList<PhoneLoginProtocol> protocolList = new ArrayList<>();
        // A null array gives an empty protocol list, and the login screen still opens.
        int size = null != array ? array.length() : 0;
        for (int i = 0; i < size; i++){
            try {
                JSONObject object =  (JSONObject)array.get(i);
                if ( null != object) {
                    Iterator<String> keys = object.keys();
                    // An entry with two keys still yields only one protocol; an entry that throws
                    // JSONException is skipped and the loop goes on.
                    if (keys.hasNext()) {//只取第一个
                        String key = keys.next();
                        protocolList.add(new PhoneLoginProtocol(key, object.getString(key)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        doOneKeyAuth(protocolList);
    }

    /**
     * 一键授权
     */
    private void doOneKeyAuth(ArrayList<PhoneLoginProtocol> array){
        Activity mainActivity = YkcApp.getInstance().getMainActivity();
        Intent intent = new Intent();
        intent.setClass(mainActivity, PhoneLoginActivity.class);
        intent.putExtra("protocols", array);
        mainActivity.startActivity(intent);
        // Passing 0 for both animations turns off the transition when the login screen opens.
        mainActivity.overridePendingTransition(0,0);
    }


    @SuppressLint("HandlerLeak")
    private Handler aliAuthHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                if (ThirtyAuth.getInstance().getListener() != null) {
                    ThirtyAuth.getInstance().getListener().authSuccess((AuthMsg)msg.obj);
                }
            } else {
                if (ThirtyAuth.getInstance().getListener() != null) {
                    ThirtyAuth.getInstance().getListener().authFailed(msg.obj.toString());
                }
            }
        }
    };

    public AuthListener getListener() {
        return listener;
    }
    public void setListener(AuthListener listener) {
        this.listener = listener;
    }

    /**
     * Callback used by the WeChat, Alipay and one-key flows; authSuccess receives an AuthMsg and
     * authFailed receives a readable reason string.
     */
    public interface AuthListener{
        void authSuccess(AuthMsg msg);
        void authFailed(String reason);
    }
}
