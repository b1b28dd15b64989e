/*
 * Stand-in for the CMB bank SDK's cmbapi.CMBApi (the bank SDK is not served here). A billing
 * stand-in: no payment can be confirmed here, so every payment request is answered unpaid (a
 * non-zero respCode), on the main thread, to the event handler last given to handleIntent (or to
 * the activity the API was made with when that is an event handler):
 *   - without the bank app (package cmb.pb) on the phone, the bank's H5 cashier is not reachable:
 *     the answer comes right after sendReq returns;
 *   - with the bank app, sendReq opens it (the request's CMBJumpAppUrl) and the answer comes when
 *     the bank app returns into the app: the first intent with data given to handleIntent after.
 */
package cmbapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class CMBApi {
    /** The answer code of a payment that was not made. */
    public static final int RESP_NOT_PAID = -1;

    /** The bank app's package. */
    public static final String BANK_APP = "cmb.pb";

    private final Activity activity;
    private CMBEventHandler eventHandler;
    private boolean waitingForBankApp;

    CMBApi(Activity activity, String appId) {
        this.activity = activity;
    }

    /** Takes the handler for the answers, and the bank app's return (an intent with data). */
    public void handleIntent(Intent intent, CMBEventHandler handler) {
        eventHandler = handler;
        if (waitingForBankApp && intent != null && intent.getData() != null) {
            waitingForBankApp = false;
            answer("招商银行App未完成支付");
        }
    }

    public void sendReq(CMBRequest request) {
        Activity from = eventHandler instanceof Activity ? (Activity) eventHandler : activity;
        try {
            from.getPackageManager().getPackageInfo(BANK_APP, 0);
            waitingForBankApp = true;
            from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(request.CMBJumpAppUrl)));
        } catch (PackageManager.NameNotFoundException e) {
            answer("未安装招商银行App，支付未完成");
        }
    }

    private void answer(String message) {
        final CMBEventHandler handler = eventHandler != null ? eventHandler
                : (activity instanceof CMBEventHandler ? (CMBEventHandler) activity : null);
        if (handler == null) {
            return;
        }
        final CMBResponse response = new CMBResponse(RESP_NOT_PAID, message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(response);
            }
        });
    }
}
