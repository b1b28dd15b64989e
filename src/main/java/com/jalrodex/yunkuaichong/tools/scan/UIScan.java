package com.jalrodex.yunkuaichong.tools.scan;

import com.jalrodex.yunkuaichong.activities.ScanActivity;

/**
 * The scan screen as opened from WeChat's entry.
 */
public class UIScan extends ScanActivity {
}
