/*
 * Keeps one lazily created helper that owns the app's IWXAPI handle and builds the requests the
 * app sends to WeChat: web-page shares, login authorization, pay-score authorization and payments.
 * getApi creates and registers the handle once, and the entry activities use that same handle to
 * decode WeChat's replies. doPay overwrites the static APP_ID with the order's app id before it
 * builds and sends the PayReq, so later registrations use that id. The results do not come back to
 * this class. They arrive in the entry activities, which notify the listeners held by PayHelper
 * and ThirtyAuth.
 */
package com.dorviro.luoshu.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.bean.WXPrepareOrderResult;
import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.jalrodex.yunkuaichong.thirtyAuth.ThirtyAuth;
import com.jalrodex.yunkuaichong.utils.MD5;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信支付的帮助类
 * 
 */
public class WeiXinAPIHelper {

	/**
	 * Created by the first getInstance call and then reused.
	 */
	private static WeiXinAPIHelper sInstance;
	

	/**
	 * Set by the constructor and replaced by doPay with each order's app id. getApi, checkAPI and
	 * sendPayReq register with whatever value it holds at that moment.
	 */
	public static String APP_ID = "";
	/**
	 * Added as the final "key=" part of the string that genAppSign hashes.
	 */
	private static String API_KEY = "";
	private IWXAPI mApi = null;
	private Context mContext = null;

	/**
	 * One PayReq is reused across payments, and genPayReq overwrites every field it sets for each
	 * order.
	 */
	private PayReq mPayReq = null;

	private MD5 mMd5 = null;
	
	/**
	 * The flow id and the amount are only stored here for callers, through setRechargeParams;
	 * nothing in this class reads them.
	 */
	private String m_sFlowId = null;
	private int m_iRechargeMoney = 0;
	
	
	/**
	 * 创建微信支付的帮助对象
	 */
	private WeiXinAPIHelper() {
		APP_ID = "YOUR_WECHAT_APP_ID";
		// The context from YkcApp is used to create the API handle and to show toasts.
		this.mContext = YkcApp.getInstance();
	}

	/**
	 * 设置支付的API-KEY
	 * 
	 * @param key
	 */
	public static void setApiKey(String key) {
		API_KEY = key;
	}

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static WeiXinAPIHelper getInstance() {
		if (sInstance == null)
			sInstance = new WeiXinAPIHelper();
		return sInstance;
	}

	/**
	 * 获取微信 API，首次调用时创建并注册
	 */
	public IWXAPI getApi() {
		// The first call creates and registers the handle. Later calls return the same one until
		// closeAPI clears it.
		if (mApi == null) {
			mApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
			if (mApi != null) {
				mApi.registerApp(APP_ID);
			}
		}
		return mApi;
	}
	
	/**
	 * Returns false when the API is null or WeChat is not installed; an exception also ends in
	 * false.
	 */
	public boolean isUseAble() {
		try {
			// checkAPI makes sure a handle exists first. The toasts below say whether WeChat could
			// not be called or is not installed.
			checkAPI();
			if (mApi == null) {
				Toast.makeText(mContext, "调用微信失败", Toast.LENGTH_LONG).show();
				return false;
			}
			if (!mApi.isWXAppInstalled()) {
				Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void checkAPI() {
		if (mApi == null) {
			mApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
			mApi.registerApp(APP_ID);
		}
	}
	
	/**
	 * 注销并释放微信 API
	 */
	public void closeAPI() {
		// After this, the next getApi or checkAPI creates and registers a new handle.
		mApi.unregisterApp();
		mApi = null;
	}
	
	public String getFlowId() {
		return m_sFlowId;
	}

	public int getRechargeMoney() {
		return m_iRechargeMoney;
	}
	
	public void setRechargeParams(String flowId, int money) {
		m_sFlowId = flowId;
		m_iRechargeMoney = money;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * 分享网页链接
	 * 
	 * @param url
	 *            网页地址
	 * @param title
	 *            消息标题
	 * @param description
	 *            消息描述
	 * @param shareType
	 *            0 分享到好友，1 分享到朋友圈
	 */
	public void doShare(Context context, String url, String title, String description, int shareType) {
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		msg.description = description;

		// 设置缩略图
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
		msg.setThumbImage(thumb);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// A shareType other than 0 or 1 leaves scene at the request's default value.
		if (shareType == 0) { // 分享到好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if (shareType == 1) { // 分享到朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		// Uses mApi directly, so a handle must already exist from getApi, isUseAble or an earlier
		// call.
		mApi.sendReq(req);
	}


	public void doShareMini(Context context, String userName, String path, String title, String summary,int stype) {}
	/**
	 * 调用支付接口进行支付
	 * 
	 * @param order
	 *            预支付订单信息
	 */
	public void doPay(WXPrepareOrderResult order) {
		// A null order sends nothing and tells no listener.
		if (order != null) {
			APP_ID = order.getAppId();
			genPayReq(order);
			sendPayReq();
		}
	}

	private void genPayReq(WXPrepareOrderResult order) {
		if (mPayReq == null) {
			mPayReq = new PayReq();
		}
		mPayReq.appId = APP_ID;
		mPayReq.partnerId = order.getMchId();
		mPayReq.prepayId = order.getPrepayId();
		// All values come from the server-prepared order, including sign. Only packageValue and
		// extData are fixed here.
		mPayReq.packageValue = "Sign=WXPay";
		mPayReq.nonceStr = order.getNonceStr();
		mPayReq.timeStamp = order.getTimeStamp();
		mPayReq.extData = "app data"; // optional
		mPayReq.sign = order.getSign();
	}

	private void sendPayReq() {
		// A handle created here has no app id. The registerApp call that follows supplies the
		// current APP_ID.
		if (mApi == null)
			mApi = WXAPIFactory.createWXAPI(mContext, null);
		// Registers with the current APP_ID before every send; if registration returns false,
		// nothing is sent and the payment fails.
		if (mApi.registerApp(APP_ID))
			mApi.sendReq(mPayReq);
		else
			PayHelper.instance.getPayListener().onResult(false, "支付失败");
	}

	private long genTimeStamp() {
		// Unix time in seconds.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins the pairs in list order as key=value&, appends key=API_KEY, and returns the
	 * upper-cased MD5. For example, pairs (a,1),(b,2) with key K hash "a=1&b=2&key=K".
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getKey());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(API_KEY);
		if (mMd5 == null)
			mMd5 = new MD5();
		String appSign = mMd5.getMD5ofStr(sb.toString()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}


	public void doAuth(){
		SendAuth.Req req = new SendAuth.Req();
		// The reply comes back as COMMAND_SENDAUTH and is handled by
		// WXEntryActivity.onAuthResponse.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_ykc";
		getApi().sendReq(req);
	}
	
	
	public void doPostPayAuth (String token) {
		
		// 微信版本需支持支付分授权
		if (getApi().getWXAppSupportAPI() >= Build.OPEN_BUSINESS_VIEW_SDK_INT) {
			WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
			req.businessType = "wxpayScoreEnable";
			req.query = "apply_permissions_token=" + token;
			req.extInfo = "{\"miniProgramType\": 0}"; // 0正式版 1测试版 2体验版
			
			boolean sent = getApi().sendReq(req);
			if (!sent) {
				ThirtyAuth.getInstance().getListener().authFailed("授权失败");
			}
		} else {
			ThirtyAuth.getInstance().getListener().authFailed("app is old");
		}
	}

	
	
	/**
	 * A key/value pair that genAppSign reads in list order to build its signing string.
	 */
	private class NameValuePair {
		private String value;
		private String key;

		public NameValuePair(String key, String value) {
			this.value = value;
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}
	}
	
	
}
