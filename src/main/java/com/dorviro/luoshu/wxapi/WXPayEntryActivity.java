/*
 * Receives WeChat Pay results for the app's payment requests and reports them to PayHelper's pay
 * listener before closing. Setup matches WXEntryActivity: each intent goes to the shared IWXAPI,
 * which calls back onResp.
 */
package com.dorviro.luoshu.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI mApi;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				WXPayEntryActivity.this.finish();
			}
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
		// Keeps getIntent in step with the newest intent WeChat delivered.
		setIntent(intent);
		
		if (WeiXinAPIHelper.getInstance() != null)
			mApi = WeiXinAPIHelper.getInstance().getApi();
		if (mApi != null)
			mApi.handleIntent(intent, this);
	}

	/**
	 * No request types are handled here.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		String tip = "";
		// Responses of other types are ignored, and the activity stays open.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (baseResp.errCode) {
			// A success with a listener finishes at once. With no listener, the break leads to
			// finishLater, and nobody is notified.
			case BaseResp.ErrCode.ERR_OK:
				if (PayHelper.instance.getPayListener() != null) {
					PayHelper.instance.getPayListener().onResult(true, "充值成功");
					finish();
					return ;
				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				tip = "亲，充值失败了";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				tip = "您取消了充值操作";
				break;
			}
			if (PayHelper.instance.getPayListener() != null) {
				PayHelper.instance.getPayListener().onResult(false, tip);
			}
			finishLater();
		}
	}

	private void finishLater() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 10);
	}
}
