/*
 * Handles the return into the app after a post-pay authorization. The intent's data string is
 * checked for a cancel or a success marker, and the result goes to the ThirtyAuth listener when
 * one is set. The activity then finishes at once without staying on screen.
 */
package com.jalrodex.yunkuaichong.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.bean.AuthMsg;
import com.jalrodex.yunkuaichong.thirtyAuth.ThirtyAuth;
import com.jalrodex.yunkuaichong.utils.Utils;

public class PostPayAuthResult extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_pay_auth);
        initViews(savedInstanceState);
    }

    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();
        // Cancel is tested first, so data containing both markers counts as a cancel. Data with
        // neither marker reports nothing but still finishes.
        if (!Utils.isStringEmpty(data) && data.contains("postPayCancel")) {
            if (ThirtyAuth.getInstance().getListener()!=null) {
                ThirtyAuth.getInstance().getListener().authFailed("cancel");
            }
        } else if (!Utils.isStringEmpty(data) && data.contains("postPaySuccess")) {
            if (ThirtyAuth.getInstance().getListener()!=null) {
                ThirtyAuth.getInstance().getListener().authSuccess(new AuthMsg("0"));
            }
        }

        Log.d("MainActivity", "return app " + action);
        finish();
    }
}
