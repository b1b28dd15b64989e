/*
 * Receives WeChat pay results delivered to this activity and reports them to PayHelper's pay
 * listener, then closes. Like the login callback activity, onCreate and onNewIntent fetch the
 * shared IWXAPI from WeiXinAPIHelper and let it dispatch the intent to onReq or onResp. Only
 * COMMAND_PAY_BY_WX responses are handled; each maps its errCode to a success flag and a message.
 */
package com.jalrodex.yunkuaichong.test.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.jalrodex.yunkuaichong.wxapi.WeiXinAPIHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 描    述: 充值回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    /**
     * Finishes the activity on message 0, which only finishLater sends.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                WXPayEntryActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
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
        // Keeps getIntent in step with the newest delivery before the SDK handles it.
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
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = resp.errCode;
            String result = "";
            // ERR_OK with a listener reports success and finishes at once; ERR_OK with no listener
            // falls through to the failure report below, which is also skipped, and then
            // finishLater closes the activity.
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                if (PayHelper.instance.getPayListener() != null){
                    PayHelper.instance.getPayListener().onResult(true, "充值成功");
                    finish();
                    return;
                }
            } else if (errCode == BaseResp.ErrCode.ERR_COMM) {
                result = "亲，充值失败了";
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = "您取消了充值操作";
            }
            if (PayHelper.instance.getPayListener() != null){
                PayHelper.instance.getPayListener().onResult(false, result);
            }
            // Failure paths close through the delayed finish, not immediately as on success.
            finishLater();
        }
    }

    private void finishLater(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 10);
    }
}
