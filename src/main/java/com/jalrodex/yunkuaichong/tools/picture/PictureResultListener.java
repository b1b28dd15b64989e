/*
 * Callback pair for a picture load: base64 data on success, a message on failure.
 */
package com.jalrodex.yunkuaichong.tools.picture;

public interface PictureResultListener {
    void onLoadPicSuccess(String base64Data);

    void onLoadPicFailed(String msg);
}
