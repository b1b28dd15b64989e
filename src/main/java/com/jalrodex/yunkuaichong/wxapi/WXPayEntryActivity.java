/*
 * Receives the WeChat SDK's app-payment result and reports it to the PayHelper pay listener as a
 * success flag and a message. Intents are routed through the helper's API to onResp, and only
 * pay-type responses are acted on. Success closes the activity at once; every other outcome closes
 * it through finishLater.
 */
package com.jalrodex.yunkuaichong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Fetched again in onNewIntent as well; if it is null, no callback runs and the activity stays
     * open.
     */
    private IWXAPI mApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        if (WeiXinAPIHelper.getInstance() != null)
            mApi = WeiXinAPIHelper.getInstance().getApi();
        if(mApi!=null)mApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);

        if (WeiXinAPIHelper.getInstance() != null)
            mApi = WeiXinAPIHelper.getInstance().getApi();

        if(mApi!=null)mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Responses of other types do nothing, and the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String msg = "";
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    msg = "充值成功";
                    // With a listener, success is reported and the activity finishes immediately.
                    // With none, msg is cleared, and the shared failure path below calls nothing
                    // and only closes the activity.
                    if (PayHelper.instance.getPayListener() != null) {
                        PayHelper.instance.getPayListener().onResult(true,msg);
                        finish();
                        return;
                    }
                    msg = "";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    // Error codes other than these two give an empty failure message.
                    msg = "亲，充值失败了";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    msg = "您取消了充值操作";
                    break;
                default:
                    msg = "";
                    break;
            }
            if (PayHelper.instance.getPayListener() != null)
                PayHelper.instance.getPayListener().onResult(false,msg);
            finishLater();
        }

    }

    /**
     * Schedules message 0 to mHandler 10 ms later, on the handler of the calling thread.
     */
    private void finishLater(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 10);
    }

    /**
     * Finishes the activity only for message 0.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                finish();
            }
        }
    };
}
