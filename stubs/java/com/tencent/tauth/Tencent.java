/*
 * Stand-in for the QQ SDK's com.tencent.tauth.Tencent (the QQ SDK is not served here). There is no
 * QQ on this device, so a share is answered with an error to its listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ未安装", "no QQ app for appId " + appId));
        }
    }
}
