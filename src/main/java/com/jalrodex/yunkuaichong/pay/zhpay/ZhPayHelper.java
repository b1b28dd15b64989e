/*
 * Keeps one CMB SDK api object for the app and turns a JSON order string into a pay request.
 * instance() returns a single shared helper that a holder class creates lazily. getApi and doPay
 * both create the api from the first Activity given and reuse it afterwards, whatever context
 * later calls pass. doPay sends the request. An empty order string fails straight to the listener,
 * while SDK results come back later through ZhPayEntryActivity.onResp.
 */
package com.jalrodex.yunkuaichong.pay.zhpay;

import android.app.Activity;

import cmbapi.CMBApi;
import cmbapi.CMBApiFactory;
import cmbapi.CMBRequest;

import com.jalrodex.yunkuaichong.pay.PayHelper;
import com.jalrodex.yunkuaichong.utils.Utils;

public class ZhPayHelper {
    private ZhPayHelper() {

    }

    private static final String APP_ID = "YOUR_CMB_APP_ID";
    private static boolean isTest = false;


    /**
     * The request carries two targets: this one jumps into the bank's app, and H5_JUMP_URL is the
     * web payment page.
     */
    private static final String APP_JUMP_URL = "cmbmobilebank://CMBLS/FunctionJump?action=gofuncid&funcid=200013"
            +"&serverid=CMBEUserPay&requesttype=post&cmb_app_trans_parms_start=here";
    private static final String H5_JUMP_URL = "https://netpay.cmbchina.com/netpayment/BaseHttp.dll?H5PayJsonSDK";
    private CMBApi api;

    public static ZhPayHelper instance() {
        return ZhPayHelperInstance.INSTANCE;
    }

    public CMBApi getApi(Activity context) {
        if (api==null) {
            api = CMBApiFactory.createCMBAPI(context, APP_ID);
        }
        return api;
    }

    /**
     * The JVM initialises this holder on the first instance() call, so the helper is created
     * lazily and only once.
     */
    private static class ZhPayHelperInstance {
        private static ZhPayHelper INSTANCE = new ZhPayHelper();
    }

    public void doPay(Activity context, String jsJson, PayHelper.PayListener listener) {
        if (api==null) {
            api = CMBApiFactory.createCMBAPI(context, APP_ID);
        }
        CMBRequest req = genReqFromJson(jsJson);
        if (req!=null) {
            api.sendReq(req);
        } else {
            // The listener is used only for this input case. Payment outcomes reach PayHelper's
            // stored listener from ZhPayEntryActivity instead.
            listener.onResult(false, "订单数据错误");
        }
    }

    private CMBRequest genReqFromJson(String jsJson) {
        CMBRequest req = null;

        // Empty input returns null, which makes doPay report "订单数据错误" without contacting the SDK.
        if (!Utils.isStringEmpty(jsJson)) {
            req = new CMBRequest();
            req.requestData = jsJson;
            req.CMBJumpAppUrl= APP_JUMP_URL;
            req.CMBH5Url = H5_JUMP_URL;
            req.method= "pay";
            req.isShowNavigationBar = true;
        }
        return req;
    }
}
