/*
 * The callback that PermissionsHelper stores for the outcome of a permission request.
 */
package com.jalrodex.yunkuaichong.utils;

public interface PermissionsRequestListener {
    public void onGot();
    public void onGotFailed(String reason);
}
