/*
 * Receives the callbacks WeChat sends back to this process for login, mini-program payment, the
 * pay-score service and sharing. On creation and on each new intent, the activity hands the intent
 * to the shared handle from WeiXinAPIHelper.getApi(), which calls onReq or onResp. onResp routes
 * by response type to one handler, which reports through the ThirtyAuth or PayHelper listener and
 * then closes the activity, either at once or through finishLater.
 */
package com.obmenex.luoshu.xycharge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import com.obmenex.luoshu.xycharge.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Taken from the helper on every intent, so it is the same registered handle the helper uses
     * to send requests.
     */
    private IWXAPI mApi;

    /**
     * A message with what 0 closes the activity; finishLater is its only sender.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        if (WeiXinAPIHelper.getInstance() != null)
            mApi = WeiXinAPIHelper.getInstance().getApi();
        if (mApi != null)
            mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent() calls return this intent and not the
        // launching one.
        setIntent(intent);
        if (WeiXinAPIHelper.getInstance() != null)
            mApi = WeiXinAPIHelper.getInstance().getApi();
        if (mApi != null)
            mApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // request type 4: shown from WeChat
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            // A message opened from WeChat starts the scan screen; all other requests are ignored.
            startActivity(new Intent(this, UIScan.class));
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // 1: auth, 19: mini program launch, 26: open business view
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            onAuthResponse(resp);
        } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            onSmallProgramBack(resp);
        } else if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            onPostPayAuthResult(resp);
        } else {
            // Every response type not matched above, including shares, is closed without
            // inspecting the result.
            onShareResponse(resp);
        }
    }

    /**
     * 开通服务回调
     */
    private void onPostPayAuthResult(BaseResp resp) {
        String extMsg;
        // The cast is valid because onResp routes only open-business-view responses here.
        WXOpenBusinessView.Resp authResp = (WXOpenBusinessView.Resp) resp;
        // With no listener (the app restarted since asking) nobody waits: it only finishes.
        if (ThirtyAuth.getInstance().getListener() == null) {
            finish();
            return;
        }
        if (authResp != null) {
            extMsg = authResp.extMsg;
            // Success needs errCode 0 and an extMsg containing "appid", while errCode 0 with
            // exactly "{}" counts as a cancel. Any other outcome, including a non-zero errCode,
            // is a failure.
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
        // Reached on every listener path, so the activity closes whatever the result.
        finish();
    }

    private void onShareResponse(BaseResp response) {
        finish();
    }

    /**
     * On ERR_OK the returned code is wrapped in an AuthMsg; any other code passes errStr to the
     * listener. Each call is skipped when no listener is set, but finishLater still runs.
     */
    private void onAuthResponse(BaseResp resp) {
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp != null) {
            if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
                if (ThirtyAuth.getInstance().getListener() != null)
                    ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg(authResp.code));
            } else {
                if (ThirtyAuth.getInstance().getListener() != null)
                    ThirtyAuth.getInstance().getListener().authFailed(authResp.errStr);
            }
            finishLater();
        }
    }

    /**
     * ERR_OK parses extMsg as JSON and reports through onResultFromSmallProgram. Other codes send
     * false with "支付失败:" plus a reason: a fixed text for auth denied or user cancel, and errStr
     * otherwise.
     */
    private void onSmallProgramBack(BaseResp resp) {
        String content = "";
        WXLaunchMiniProgram.Resp launchResp = (WXLaunchMiniProgram.Resp) resp;
        switch (launchResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A parse that yields null reaches onResultFromSmallProgram, which then returns
                // without calling any listener.
                SmallProgramResult result = ParserUtils.parseJson(launchResp.extMsg, SmallProgramResult.class);
                onResultFromSmallProgram(result);
                finishLater();
                return;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                content = "验证失败";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                content = "取消操作";
                break;
            default:
                content = launchResp.errStr;
                break;
        }
        if (PayHelper.instance.getPayListener() != null)
            PayHelper.instance.getPayListener().onResult(false, "支付失败:" + content);
        finishLater();
    }

    /**
     * Only results of type "pay" are reported; success means the string "1", and any other value
     * passes the result's message as a failure.
     */
    private void onResultFromSmallProgram(SmallProgramResult result) {
        if (result == null) return;
        if ("pay".equals(result.getType())) {
            if ("1".equals(result.getResult().getSuccess())) {
                if (PayHelper.instance.getPayListener() != null)
                    PayHelper.instance.getPayListener().onResult(true, "支付成功");
            } else {
                if (PayHelper.instance.getPayListener() != null)
                    PayHelper.instance.getPayListener().onResult(false, result.getResult().getMessage());
            }
        }
    }

    /**
     * Closes about 10 ms later by posting message 0 to mHandler, rather than finishing inside the
     * SDK callback.
     */
    private void finishLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 10);
    }
}
