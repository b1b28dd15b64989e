/*
 * Wraps one lazily created WeChat OpenSDK handle in a process-wide singleton, and uses it to share
 * web pages and mini programs, pay, log in, and open the pay-score service. Callers go through
 * getInstance(); getApi(), checkAPI() and sendPayReq() each create the IWXAPI handle on first need
 * and register it under APP_ID. Payment runs doPay, then genPayReq, then sendPayReq, filling one
 * reused PayReq from a server prepare-order result. Replies come back later through the SDK's
 * event handler; only immediate send or registration failures are reported here, through the
 * PayHelper and ThirtyAuth listeners.
 */
package com.jalrodex.yunkuaichong.wxapi;

import android.content.Context;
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
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WeiXinAPIHelper {
    /**
     * Created on the first getInstance() call and then returned to every caller for the life of
     * the process.
     */
    private static WeiXinAPIHelper sInstance;

    /**
     * Every registerApp call reads this value; the constructor sets it and doPay overwrites it
     * with the order's app id, so registration uses whichever value was written last.
     */
    public static String APP_ID = "";
    /**
     * Appended after "key=" at the end of the string genAppSign hashes; it is only ever set
     * through setApiKey.
     */
    private static String API_KEY = "";

    /**
     * One handle shared by all requests; it is null until getApi, checkAPI or sendPayReq first
     * creates it, and null again after closeAPI.
     */
    private IWXAPI mApi = null;
    private Context mContext = null;
    /**
     * Reused across payments; genPayReq overwrites every field it sets before each send.
     */
    private PayReq mPayReq = null;
    private MD5 mMd5 = null;

    /**
     * The flow id and recharge amount are only stored here, written together by setRechargeParams
     * and read back by the getters.
     */
    private String m_sFlowId = null;
    private int m_iRechargeMoney = 0;

    /**
     * The context is the application instance, so the handle built from it is not tied to any
     * single activity.
     */
    private WeiXinAPIHelper() {
        APP_ID = "YOUR_WX_APP_ID";
        mContext = YkcApp.getInstance();
    }

    public static WeiXinAPIHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WeiXinAPIHelper();
        }
        return sInstance;
    }

    public static void setApiKey(String apiKey) {
        API_KEY = apiKey;
    }

    /**
     * Registration happens only when the handle is first created, so a later change to APP_ID does
     * not re-register a handle that already exists.
     */
    public IWXAPI getApi() {
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
            if (mApi != null) {
                mApi.registerApp(APP_ID);
            }
        }
        return mApi;
    }

    /**
     * Returns false after showing a toast, either when no handle exists or when WeChat is not
     * installed. An exception during the check is printed, and the method returns false.
     */
    public boolean isUseAble() {
        try {
            // Creates the handle if needed, so after a true result mApi is set and methods such as
            // doShare that use mApi directly can be called.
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

    /**
     * Its only caller is isUseAble, whose catch turns any exception thrown while creating or
     * registering the handle into a false result.
     */
    private void checkAPI() {
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, APP_ID);
            mApi.registerApp(APP_ID);
        }
    }

    /**
     * Requires an existing handle; after it runs, the next getApi or checkAPI creates and
     * registers a fresh one.
     */
    public void closeAPI() {
        mApi.unregisterApp();
        mApi = null;
    }

    public String getFlowId() {
        return m_sFlowId;
    }

    public int getRechargeMoney() {
        return m_iRechargeMoney;
    }

    public void setRechargeParams(String sFlowId, int iMoney) {
        m_sFlowId = sFlowId;
        m_iRechargeMoney = iMoney;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A target of 0 sends to a chat and 1 sends to the timeline; any other value leaves the
     * request's default scene. The handle must already exist, for example after isUseAble returned
     * true.
     */
    public void doShare(Context context, String url, String title, String description, int target) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current milliseconds give each request its own transaction id, so replies can be matched
        // to requests.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (target == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (target == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        mApi.sendReq(req);
    }

    /**
     * A null result does nothing and notifies no listener. APP_ID is replaced first so that both
     * the PayReq and the registration in sendPayReq use the order's app id.
     */
    public void doPay(WXPrepareOrderResult result) {
        if (result != null) {
            APP_ID = result.getAppId();
            genPayReq(result);
            sendPayReq();
        }
    }

    private void genPayReq(WXPrepareOrderResult result) {
        if (mPayReq == null) {
            mPayReq = new PayReq();
        }
        mPayReq.appId = APP_ID;
        mPayReq.partnerId = result.getMchId();
        mPayReq.prepayId = result.getPrepayId();
        // The fixed package value that the WeChat app-pay request format expects.
        mPayReq.packageValue = "Sign=WXPay";
        mPayReq.nonceStr = result.getNonceStr();
        mPayReq.timeStamp = result.getTimeStamp();
        mPayReq.extData = "app data";

        // The signature is taken from the server result as-is; genAppSign is not called on this
        // path.
        mPayReq.sign = result.getSign();
    }

    /**
     * Each call registers the handle again under the current APP_ID, so a payment follows the
     * order's app id even when the handle was first registered under another.
     */
    private void sendPayReq() {
        if (mApi == null) {
            mApi = WXAPIFactory.createWXAPI(mContext, null);
        }

        // If registration returns false, the payment request is never sent and the payment fails.
        if (mApi.registerApp(APP_ID)) {
            mApi.sendReq(mPayReq);
        } else {
            PayHelper.instance.getPayListener().onResult(false, "支付失败");
        }
    }

    /**
     * Seconds since the epoch, truncated: 12,345 ms gives 12.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Joins the pairs in list order as "k=v&", adds "key=" and API_KEY, then returns the
     * upper-cased MD5. For example, (a,1),(b,2) hashes "a=1&b=2&key=" followed by the key. Nothing
     * is sorted here, so the caller must supply the pairs in the order the verifier expects.
     */
    private String genAppSign(List<NameValuePair> paramList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            sb.append(paramList.get(i).getKey());
            sb.append('=');
            sb.append(paramList.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append(API_KEY);
        if (mMd5 == null) {
            mMd5 = new MD5();
        }
        String appSign = mMd5.getMD5ofStr(sb.toString()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    /**
     * Asks for the user-info scope with a fixed state string; the outcome arrives through the
     * SDK's event handler, not as a return value.
     */
    public void doAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_ykc";
        getApi().sendReq(req);
    }

    /**
     * Key and value holder for genAppSign input; the constructor takes the key first.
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

    /**
     * Unlike doShare, the target is passed straight through as the scene, and the URL doubles as
     * the message title.
     */
    public void doShareMini(Context context, String id, String path, String url, String description, int target) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = url;
        miniProgramObject.userName = id;
        miniProgramObject.path = path;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = url;
        msg.description = description;
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = target;
        mApi.sendReq(req);
    }

    public void doPostPayAuth(String permissionsToken) {
        // Older WeChat versions cannot open the business view, so they get an immediate failure
        // instead of a request.
        if (getApi().getWXAppSupportAPI() >= Build.OPEN_BUSINESS_VIEW_SDK_INT) {
            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            req.businessType = "wxpayScoreEnable";
            req.query = "apply_permissions_token=" + permissionsToken;
            req.extInfo = "{\"miniProgramType\": 0}";
            // Only a request that could not be sent is reported here; the real outcome arrives
            // later as an open-business-view response.
            boolean sent = getApi().sendReq(req);  // 向微信发起开通服务调用
            if (!sent) {
                ThirtyAuth.getInstance().getListener().authFailed("授权失败");
            }
        } else {
            //app微信版本太低
            ThirtyAuth.getInstance().getListener().authFailed("app is old");
        }
    }
}
