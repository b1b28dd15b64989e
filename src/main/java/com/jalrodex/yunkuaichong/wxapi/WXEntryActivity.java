/*
 * Receives WeChat SDK callbacks for login, mini-program payment, business-view authorization and
 * other responses, and hands each result to the app's waiting listener. onCreate and onNewIntent
 * get the SDK API from the WeiXinAPIHelper singleton and pass the incoming intent to it, which
 * calls back onReq or onResp on this activity. onResp picks a handler by response type: login and
 * business-view results go to the ThirtyAuth listener, and mini-program results go to the
 * PayHelper pay listener. Each handler then closes the activity, most of them through finishLater.
 */
package com.jalrodex.yunkuaichong.wxapi;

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
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Re-read on every intent; if the helper singleton or its API is null, no callback is
     * dispatched and the activity stays open.
     */
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        if (WeiXinAPIHelper.getInstance() != null) {
            mApi = WeiXinAPIHelper.getInstance().getApi();
        }

        if (mApi != null) {
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the one the
        // activity was first launched with.
        setIntent(intent);
        if (WeiXinAPIHelper.getInstance() != null) {
            mApi = WeiXinAPIHelper.getInstance().getApi();
        }
        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Only a show-message request from WeChat opens the scan screen; every other request is
        // ignored, and this activity is not finished on either path.
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            startActivity(new Intent(this, UIScan.class));
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any type not matched here, including share results, only closes the activity.
        int type = resp.getType();
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {//登录回调
            onAuthResponse(resp);
        } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {  // 支付回调
            onSmallProgramBack(resp);
        } else if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            onPostPayAuthResult(resp);
        } else {  //分享回调
            onShareResponse(resp);//分享回调
        }

    }

    private void onPostPayAuthResult(BaseResp resp) {
        WXOpenBusinessView.Resp authResp = (WXOpenBusinessView.Resp) resp;
        // With no listener (the app restarted since asking) nobody waits: it only closes.
        if (ThirtyAuth.getInstance().getListener() == null) {
            finish();
            return;
        }
        if (authResp != null) {
            String extMsg = authResp.extMsg;
            // Success needs errCode 0 and an extMsg containing "appid"; the listener then gets an
            // AuthMsg with an empty code. "{}" is a cancel, anything else a failure.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !Utils.isStringEmpty(extMsg) && extMsg.contains("appid")) {
                ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg(""));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK && "{}".equals(extMsg)) {
                ThirtyAuth.getInstance().getListener().authFailed("取消授权");
            } else {
                ThirtyAuth.getInstance().getListener().authFailed("授权失败");
            }
        } else {
            ThirtyAuth.getInstance().getListener().authFailed("授权失败");
        }
        finish();
    }

    private void onShareResponse(BaseResp resp) {
        finish();
    }

    private void onAuthResponse(BaseResp resp) {
        // On success, the SDK's login code is wrapped in an AuthMsg. On failure, the SDK's errStr
        // is passed on. A missing listener skips reporting but still closes the activity after the
        // delay.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp != null) {
            if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if(ThirtyAuth.getInstance().getListener() != null){
                    ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg(authResp.code));
                }
            }else{
                if(ThirtyAuth.getInstance().getListener() != null){
                    ThirtyAuth.getInstance().getListener().authFailed(authResp.errStr);
                }
            }
            finishLater();
        }
    }

    /**
     * 支付回调
     */
    private void onSmallProgramBack(BaseResp resp) {
        WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
        String errStr;
        switch (launchMiniProResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String payResult = launchMiniProResp.extMsg;
                // The mini program's extMsg is parsed as JSON; onResultFromSmallProgram treats a
                // null result (for example, from text it cannot parse) as nothing to report.
                SmallProgramResult programResult = ParserUtils.parseJson(payResult, SmallProgramResult.class);
                onResultFromSmallProgram(programResult);
                finishLater();
                return;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                errStr = "验证失败";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                errStr = "取消操作";
                break;
            default:
                errStr = launchMiniProResp.errStr;
                break;
        }

        // The error text gets a prefix, so a user cancel is reported as false with "支付失败:取消操作".
        if (PayHelper.instance.getPayListener() != null)
            PayHelper.instance.getPayListener().onResult(false, "支付失败:" + errStr);
        finishLater();

    }

    private void onResultFromSmallProgram(SmallProgramResult result) {
        // Only results whose type is "pay" are reported. Any other type returns without calling
        // the pay listener.
        if (result == null || !"pay".equals(result.getType())) {
            return;
        }
        // Payment counts as successful only when the nested success field is exactly the string
        // "1". Otherwise the listener gets false with the mini program's own message.
        if ("1".equals(result.getResult().getSuccess())) {
            if (PayHelper.instance.getPayListener() != null)
                PayHelper.instance.getPayListener().onResult(true, "支付成功");
        } else {
            if (PayHelper.instance.getPayListener() != null)
                PayHelper.instance.getPayListener().onResult(false, result.getResult().getMessage());
        }

    }

    /**
     * Bound to the thread that creates the activity. Message 0 is the only one that finishes it;
     * every other message is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
            }
        }
    };

    private void finishLater() {
        // Waits 10 ms, then sends message 0 to mHandler, so finish runs on a later pass of the
        // message loop, after the listener call has returned.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 10);
    }

}
