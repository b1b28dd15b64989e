/*
 * Receives WeChat payment results for requests sent with the helper's PayReq, reports them to the
 * PayHelper listener, and closes. Each incoming intent goes to the shared handle from
 * WeiXinAPIHelper.getApi(). onResp ignores every type except payment, and onReq ignores all
 * requests.
 */
package com.obmenex.luoshu.xycharge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obmenex.luoshu.xycharge.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI mApi;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);
		if (WeiXinAPIHelper.getInstance() != null) mApi = WeiXinAPIHelper.getInstance().getApi();
		if (mApi != null) mApi.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (WeiXinAPIHelper.getInstance() != null) mApi = WeiXinAPIHelper.getInstance().getApi();
		if (mApi != null) mApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// response type 5: payment
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			String resultMsg = "";
			int errCode = resp.errCode;
			// Success with a listener finishes at once. With no listener it falls through to the
			// shared tail below, which calls nothing and closes later.
			if (errCode == BaseResp.ErrCode.ERR_OK) {
				if (PayHelper.instance.getPayListener() != null) {
					PayHelper.instance.getPayListener().onResult(true, "充值成功");
					finish();
					return;
				}
			} else if (errCode == BaseResp.ErrCode.ERR_COMM) {
				resultMsg = "亲，充值失败了";
			} else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				resultMsg = "您取消了充值操作";
			}

			if (PayHelper.instance.getPayListener() != null) PayHelper.instance.getPayListener().onResult(false, resultMsg);
			finishLater();
		}
	}

	/**
	 * Message 0 finishes the activity; only finishLater sends it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) finish();
		}
	};

	/**
	 * Posts message 0 to mHandler after a 10 ms delay instead of finishing at once.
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
