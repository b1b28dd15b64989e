/*
 * Starts a payment through one of five channels, storing the caller's listener in the shared
 * payListener field first so a later screen can fetch it with getPayListener. One field serves
 * every call, so a new payment replaces the listener of any earlier payment still pending. Bad
 * input is reported at once on the calling thread. Both Alipay paths run the blocking SDK call on
 * a new thread and post the outcome to the main thread through mainHandler. The WeChat, mini
 * program and China Merchants Bank paths only hand the order on, so a successful launch reports
 * nothing from here.
 */
package com.jalrodex.yunkuaichong.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.jalrodex.yunkuaichong.bean.WXPrepareOrderResult;
import com.jalrodex.yunkuaichong.network.http.ParserUtils;
import com.jalrodex.yunkuaichong.pay.zhpay.ZhPayHelper;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.wxapi.WeiXinAPIHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：支付宝、支付宝H5、微信、微信小程序、招行。
 * 支付宝的结果在这里交给listener；微信、小程序和招行的结果由各自的回调页面通过getPayListener()交回。
 */
public class PayHelper {

    /**
     * Shared instance: payListener lives on it, so getPayListener only sees the listener if
     * screens use this same instance.
     */
    public static PayHelper instance = new PayHelper();

    private PayListener payListener;
    /**
     * Bound to the main looper so that results from the worker threads reach the listener on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PayListener {
        void onResult(boolean isSuccess, String msg);
    }

    public PayListener getPayListener() {
        return payListener;
    }

    /**
     * 支付宝App支付，payV2会阻塞，放在子线程里调用，结果回到主线程；resultStatus为"9000"时成功
     */
    public void doAliPay(final Activity activity, final String payStr, final PayListener listener) {
        // Stored before validation, so even a rejected call replaces the listener from an earlier
        // payment.
        payListener = listener;
        if (Utils.isStringEmpty(payStr)) {
            listener.onResult(false, "充值参数错误");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow finishes, which is why it runs off the main
                // thread.
                final Map<String, String> result = new PayTask(activity).payV2(payStr, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a resultStatus of exactly "9000" counts as success. A null map or
                        // any other status is a failure, and memo becomes the message when it has
                        // text.
                        if (result != null && "9000".equals(result.get("resultStatus"))) {
                            listener.onResult(true, "充值成功");
                        } else {
                            String memo = result != null ? result.get("memo") : null;
                            listener.onResult(false, Utils.isStringEmpty(memo) ? "支付失败" : memo);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 支付宝H5支付：支付宝H5收银台的链接由SDK拦截成App支付，resultCode为"9000"时成功；
     * 其它链接（如收款二维码链接）交给支付宝App打开，支付结果由页面查询订单
     */
    public void doAliH5Pay(final Activity activity, final String payStr, final PayListener listener) {
        payListener = listener;
        if (Utils.isStringEmpty(payStr)) {
            listener.onResult(false, "充值参数错误");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payInterceptorWithUrl returns whether the SDK recognised the URL and took over.
                // Only in that case does the callback below report the result.
                boolean intercepted = new PayTask(activity).payInterceptorWithUrl(payStr, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel model) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (model != null && "9000".equals(model.getResultCode())) {
                                    listener.onResult(true, "充值成功");
                                } else {
                                    listener.onResult(false, "支付失败");
                                }
                            }
                        });
                    }
                });
                // If the URL was not recognised, it is handed to the Alipay app by its scheme.
                if (!intercepted) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + Uri.encode(payStr)));
                            try {
                                activity.startActivity(intent);
                                // Success here only means the Alipay app opened, not that the
                                // payment was made.
                                listener.onResult(true, "已打开支付宝");
                            } catch (ActivityNotFoundException e) {
                                listener.onResult(false, "请下载并安装支付宝客户端");
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 微信支付，payStr为预支付订单的JSON（WXPrepareOrderResult），结果由WXPayEntryActivity交回
     */
    public void doWxPay(String payStr, PayListener listener) {
        payListener = listener;
        // A null parse result is the only check; the parsed fields go to WeChat as they are.
        WXPrepareOrderResult result = ParserUtils.parseJson(payStr, WXPrepareOrderResult.class);
        if (result == null) {
            listener.onResult(false, "充值参数错误");
            return;
        }
        WeiXinAPIHelper.getInstance().doPay(result);
    }

    /**
     * 微信小程序支付，payStr为JSON：userName（小程序原始id）、path（带订单参数的页面路径）、
     * miniprogramType（0正式版，1测试版，2体验版，默认0）；结果由WXEntryActivity交回
     */
    public void doWxSmallProgramPay(String payStr, PayListener listener) {
        payListener = listener;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        try {
            JSONObject json = new JSONObject(payStr);
            // getString throws when userName is absent, so that field is required. path falls back
            // to an empty string and miniprogramType to the release type.
            req.userName = json.getString("userName");
            req.path = json.optString("path");
            req.miniprogramType = json.optInt("miniprogramType", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
        } catch (JSONException e) {
            listener.onResult(false, "充值参数错误");
            return;
        }
        // Only a failed send is reported here.
        if (!WeiXinAPIHelper.getInstance().getApi().sendReq(req)) {
            listener.onResult(false, "支付失败:无法打开微信小程序");
        }
    }

    /**
     * 招行支付，结果由招行SDK交给MainActivity或ZhPayEntryActivity
     */
    public void doZhPay(Activity activity, String payStr, PayListener listener) {
        payListener = listener;
        // The same listener goes to ZhPayHelper directly and also stays reachable through
        // getPayListener.
        ZhPayHelper.instance().doPay(activity, payStr, listener);
    }
}
