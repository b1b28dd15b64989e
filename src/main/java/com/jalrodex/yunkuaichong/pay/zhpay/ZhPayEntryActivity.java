/*
 * Receives payment results from the CMB payment SDK, reports them to the shared pay listener, then
 * closes itself. Every way the activity can be reached (creation, a new intent, or an activity
 * result) hands the incoming intent to the SDK api from ZhPayHelper, and the SDK calls back
 * onResp. A success closes the screen at once. A failure passes on the SDK's message first and
 * then closes after a short delay through mHandler.
 */
package com.jalrodex.yunkuaichong.pay.zhpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cmbapi.CMBApi;
import cmbapi.CMBEventHandler;
import cmbapi.CMBResponse;

import com.jalrodex.yunkuaichong.R;
import com.jalrodex.yunkuaichong.pay.PayHelper;

public class ZhPayEntryActivity extends Activity implements CMBEventHandler {
    private CMBApi mApi;

    /**
     * Message 0 finishes the activity. finishLater is the only sender shown, and it sends that
     * message from a delayed runnable.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);

        mApi = ZhPayHelper.instance().getApi(this);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so that later getIntent calls return it and not the one the
        // activity was created with.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mApi.handleIntent(data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void finishLater() {
        // Waits 10 ms, then posts message 0 to mHandler, which finishes the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 10);
    }

    @Override
    public void onResp(CMBResponse response) {
        // A respCode of 0 counts as success. Any other code sends respMsg to the listener as the
        // failure reason.
        if (response.respCode==0) {
            if (PayHelper.instance.getPayListener()!=null) {
                PayHelper.instance.getPayListener().onResult(true, "充值成功");
            }
            finish();
        } else {
            if (PayHelper.instance.getPayListener() != null) {
                PayHelper.instance.getPayListener().onResult(false, response.respMsg);
            }
            finishLater();
        }
    }
}
