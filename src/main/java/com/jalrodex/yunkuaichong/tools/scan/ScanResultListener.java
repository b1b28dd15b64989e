package com.jalrodex.yunkuaichong.tools.scan;

/**
 * Told what the scan screen ends with: the gun number of a scanned or typed pile name, a failure,
 * or that the user chose to type the pile number on the page instead.
 */
public interface ScanResultListener {
    void onScanSuccess(String content, boolean isInput);

    void onScanFailed(String msg);

    void onCustomInput();
}
