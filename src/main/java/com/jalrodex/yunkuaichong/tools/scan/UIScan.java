package com.jalrodex.yunkuaichong.tools.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrodex.yunkuaichong.MainActivity;

/**
 * The scan as opened from WeChat's entry: the main screen takes the scan shortcut's route, so the
 * page's own scan runs and its result reaches the page.
 */
public class UIScan extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtra("shortItmeType", "scan"));
        finish();
    }
}
