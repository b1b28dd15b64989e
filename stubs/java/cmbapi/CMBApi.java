/*
 * Stand-in for the CMB bank SDK's cmbapi.CMBApi (the bank SDK is not served here). A billing
 * stand-in: neither the bank app nor the bank's H5 cashier is reachable here, so every payment
 * request is answered unpaid. The answer (a non-zero respCode) goes, on the main thread after
 * sendReq returns, to the event handler last given to handleIntent (or to the activity the API was
 * made with when that is an event handler).
 */
package cmbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class CMBApi {
    /** The answer code of a payment that was not made. */
    public static final int RESP_NOT_PAID = -1;

    private final Activity activity;
    private CMBEventHandler eventHandler;

    CMBApi(Activity activity, String appId) {
        this.activity = activity;
    }

    /** Takes the handler for the answers; an intent from the bank app never comes here. */
    public void handleIntent(Intent intent, CMBEventHandler handler) {
        eventHandler = handler;
    }

    public void sendReq(CMBRequest request) {
        final CMBEventHandler handler = eventHandler != null ? eventHandler
                : (activity instanceof CMBEventHandler ? (CMBEventHandler) activity : null);
        if (handler == null) {
            return;
        }
        final CMBResponse response = new CMBResponse(RESP_NOT_PAID, "未安装招商银行App，支付未完成");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(response);
            }
        });
    }
}
