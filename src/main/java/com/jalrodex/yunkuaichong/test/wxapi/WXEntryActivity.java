/*
 * Receives the callbacks that the WeChat OpenSDK routes to this activity and passes each result on
 * to the app's listeners before closing. Both onCreate and onNewIntent take the shared IWXAPI from
 * WeiXinAPIHelper and hand it the current intent, and the SDK then calls onReq or onResp on this
 * object. onResp dispatches by response type: login and post-pay authorization results go to the
 * listener held by ThirtyAuth, mini-program pay results go to PayHelper's pay listener, and every
 * other type just closes the activity. Some paths finish at once, while others go through
 * finishLater and mHandler, which closes the activity shortly afterwards.
 */
package com.jalrodex.yunkuaichong.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.bean.AuthMsg;
import com.jalrodex.yunkuaichong.network.http.ParserUtils;
import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.jalrodex.yunkuaichong.pay.smallprogram.SmallProgramResult;
import com.jalrodex.yunkuaichong.thirtyAuth.ThirtyAuth;
import com.jalrodex.yunkuaichong.tools.scan.UIScan;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.wxapi.WeiXinAPIHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 描    述: 微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper; in this
     * class finishLater is the only sender, and message 0 finishes the activity.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                WXEntryActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        // If the helper or its API is null, handleIntent never runs, so neither onReq nor onResp
        // is called for this intent.
        if (null != WeiXinAPIHelper.getInstance()){
            this.mApi = WeiXinAPIHelper.getInstance().getApi();
        }
        if (null != mApi){
            this.mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this new delivery and
        // not the one that created the activity.
        setIntent(intent);
        if (null != WeiXinAPIHelper.getInstance()){
            this.mApi = WeiXinAPIHelper.getInstance().getApi();
        }
        if (null != mApi){
            this.mApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only a show-message request from WeChat acts here, by opening UIScan; the activity is
        // not finished on this path.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            startActivity(new Intent(this, UIScan.class));
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Each branch's cast in its handler relies on this type check, e.g. only COMMAND_SENDAUTH
        // reaches the SendAuth.Resp cast.
        if (type == ConstantsAPI.COMMAND_SENDAUTH){
            onAuthResponse(resp);
            //授权
        } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            //小程序回调
            onSmallProgramBack(resp);
        } else if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW){
           //免密支付login授权回调
            onPostPayAuthResult(resp);
        } else {
            //分享
            onShareResponse(resp);
        }
    }

    //免密支付微信回调
    private void onPostPayAuthResult(BaseResp resp) {
        // An extMsg containing "appid" means success, and "{}" means cancel, both with errCode 0.
        // Anything else, including a non-zero errCode, is a failure. With no listener (the app
        // restarted since asking) it only finishes.
        WXOpenBusinessView.Resp authResp = (WXOpenBusinessView.Resp) resp;
        if (ThirtyAuth.getInstance().getListener() == null){
            this.finish();
            return;
        }
        if (authResp != null){
            String extMsg = authResp.extMsg;
            // The success case passes an AuthMsg built from an empty string, since this response
            // carries no auth code.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !Utils.isStringEmpty(extMsg) && extMsg.contains("appid")){
                ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg(""));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK && "{}".equals(extMsg)){
                ThirtyAuth.getInstance().getListener().authFailed("取消授权");
            } else {
                ThirtyAuth.getInstance().getListener().authFailed("授权失败");
            }
        } else {
            //没有返回结果，处理为授权失败
            ThirtyAuth.getInstance().getListener().authFailed("授权失败");
        }
        // Finishes immediately instead of going through finishLater.
        this.finish();
    }

    private void onShareResponse(BaseResp resp) {
        WXEntryActivity.this.finish();
    }

    private void onAuthResponse(BaseResp resp) {
        // On ERR_OK the listener receives the SDK's auth code wrapped in an AuthMsg; on any other
        // errCode it receives the response's errStr; with no listener, neither call happens but
        // the activity still closes.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp != null){
            if (resp.errCode == BaseResp.ErrCode.ERR_OK){
                if (ThirtyAuth.getInstance().getListener() != null) {
                    ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg(authResp.code));
                }
            } else {
                if (ThirtyAuth.getInstance().getListener() != null) {
                    ThirtyAuth.getInstance().getListener().authFailed(authResp.errStr);
                }
            }
            // The finish is scheduled only inside the null check, so a null response leaves the
            // activity open.
            finishLater();
        }
    }

    /**
     * 处理小程序支付返回结果
     */
    private void onSmallProgramBack(BaseResp resp){
        WXLaunchMiniProgram.Resp launchMiniProgramResp = ((WXLaunchMiniProgram.Resp) resp);
        // A non-OK errCode reports nothing to the pay listener; the activity just closes.
        if (launchMiniProgramResp.errCode == BaseResp.ErrCode.ERR_OK){
            String result = launchMiniProgramResp.extMsg;
            // extMsg is the JSON text sent back by the mini program, parsed into a
            // SmallProgramResult.
            SmallProgramResult smallProgramResult = ParserUtils.parseJson(result, SmallProgramResult.class);
            onResultFromSmallProgram(smallProgramResult);
        }
        finishLater();
    }

    /**
     * 小程序支付结果
     */
    private void onResultFromSmallProgram(SmallProgramResult smallProgramResult){
        // Only results whose type is "pay" are reported, e.g. success "1" gives onResult(true,
        // "支付成功"), while success "0" gives onResult(false) with the result's own message.
        if (null != smallProgramResult && "pay".equals(smallProgramResult.getType())){
            if ("1".equals(smallProgramResult.getResult().getSuccess())){
                if (PayHelper.instance.getPayListener() != null){
                    PayHelper.instance.getPayListener().onResult(true, "支付成功");
                }
            } else if (PayHelper.instance.getPayListener() != null) {
                PayHelper.instance.getPayListener().onResult(false, smallProgramResult.getResult().getMessage());
            }
        }
    }

    /**
     * Closing takes two hops: a 10 ms delayed post, then message 0 to mHandler, which calls
     * finish.
     */
    private void finishLater(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 10);
    }
}
