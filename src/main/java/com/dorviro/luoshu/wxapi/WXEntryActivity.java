/*
 * Receives the callbacks that WeChat sends to the app as intents and passes each result to the
 * listener that is waiting for it. onCreate and onNewIntent hand the current intent to the shared
 * IWXAPI from WeiXinAPIHelper, which then calls onReq or onResp on this activity. onResp picks a
 * handler by response type. Login and pay-score authorization results go to ThirtyAuth's listener.
 * Mini-program payment results go to PayHelper's pay listener. Any other type just closes the
 * activity. The handlers close the activity either at once with finish or after a short delay
 * through finishLater.
 */
package com.dorviro.luoshu.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler  {

	private IWXAPI mApi;
	/**
	 * Closes the activity when it gets message 0. finishLater posts that message, so the close
	 * happens after the callback has returned.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				WXEntryActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_pay_result);
		
		// getInstance builds the singleton on first use, so it does not return null here. getApi
		// creates and registers the handle if there is none yet.
		if (WeiXinAPIHelper.getInstance() != null)
			mApi = WeiXinAPIHelper.getInstance().getApi();
		if (mApi != null)
			mApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the newest one from WeChat and
		// not the one that first started the activity.
		setIntent(intent);
		
		if (WeiXinAPIHelper.getInstance() != null)
			mApi = WeiXinAPIHelper.getInstance().getApi();
		if (mApi != null)
			mApi.handleIntent(intent, this);
	}
	
	
	@Override
	public void onReq(BaseReq req) {
        switch (req.getType()) {
			// Other request types are ignored, and the activity is not finished for them.
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			// 由微信启动时打开扫码页
			startActivity(new Intent(WXEntryActivity.this, UIScan.class));
			break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int type = resp.getType();
		// The response type picks the handler: login authorization, mini-program launch, pay-score
		// business view, and anything else, such as a share.
		if (type == ConstantsAPI.COMMAND_SENDAUTH) {
			onAuthResponse(resp);
		} else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			onSmallProgramBack(resp);
		} else if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
			onPostPayAuthResult(resp);
		} else {
			onShareResponse(resp);
		}
	}
	
	private void onPostPayAuthResult(BaseResp baseResp) {
		WXOpenBusinessView.Resp sResp = (WXOpenBusinessView.Resp)baseResp;
		// With no listener (the app restarted since asking) nobody waits: it only closes.
		if (ThirtyAuth.getInstance().getListener() == null) {
			finish();
			return;
		}
		if (sResp != null) {
			String extMsg = sResp.extMsg;
			// Success needs errCode 0 and an extMsg containing "appid"; errCode 0 with exactly
			// "{}" counts as a cancel. Any other result is a failure.
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && !Utils.isStringEmpty(extMsg) && extMsg.contains("appid")) {
				// On success the listener gets an AuthMsg built from an empty string, because this
				// response has no login code.
				AuthMsg message = new AuthMsg("");
				ThirtyAuth.getInstance().getListener().authSuccess(message);
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && "{}".equals(extMsg)) {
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

	/**
	 * On ERR_OK the listener gets an AuthMsg carrying WeChat's one-time code; on any other errCode
	 * it gets WeChat's errStr. With no listener set, nobody is told, but the activity still
	 * closes.
	 */
	private void onAuthResponse(BaseResp resp) {
		SendAuth.Resp sResp = (SendAuth.Resp)resp;
		if (sResp != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) { // 获取授权成功
				if (ThirtyAuth.getInstance().getListener() != null) {
					ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg(sResp.code));
				}
			} else {
				if (ThirtyAuth.getInstance().getListener() != null)
					ThirtyAuth.getInstance().getListener().authFailed(sResp.errStr);
			}
			finishLater();
		} 
	}

	private void onSmallProgramBack(BaseResp resp) {
		WXLaunchMiniProgram.Resp sResp = (WXLaunchMiniProgram.Resp)resp;
		String tip;
		 // Denied and cancelled get fixed tips, and other error codes use WeChat's errStr. Each of
		 // these is reported as a failure with the tip after the prefix "支付失败:". ERR_OK returns
		 // early, so a success is never also reported as a failure.
		 switch (sResp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				 tip = "验证失败";
				 break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				tip = "取消操作";
				break;
			case BaseResp.ErrCode.ERR_OK:
				String msg = sResp.extMsg;
				SmallProgramResult result = ParserUtils.parseJson(msg, SmallProgramResult.class);
				onResultFromSmallProgram(result);
				finishLater();
				return ;
			default:
				tip = sResp.errStr;
		}
		if (PayHelper.instance.getPayListener() != null) {
			PayHelper.instance.getPayListener().onResult(false, "支付失败:" + tip);
		}
		finishLater();
	}

	/**
	 * Only results whose type is "pay" notify anyone. success "1" reports a success; any other
	 * value, e.g. "0", reports a failure with the result's own message. A null or non-pay result
	 * notifies nobody.
	 */
	private void onResultFromSmallProgram(SmallProgramResult result) {
		if (result != null && "pay".equals(result.getType())) {
			String res = result.getResult().getSuccess();
			if ("1".equals(res)) {
				if (PayHelper.instance.getPayListener() != null) {
					PayHelper.instance.getPayListener().onResult(true, "支付成功");
				}
			} else if (PayHelper.instance.getPayListener() != null) {
				PayHelper.instance.getPayListener().onResult(false, result.getResult().getMessage());
			}
		}
	}
	
	private void finishLater() {
		// The Runnable runs after 10 ms on the looper of the thread that calls finishLater, and it
		// then asks mHandler to finish the activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 10);
	}
}
