/*
 * Stand-in for the CMB bank SDK's cmbapi.CMBApiFactory (the bank SDK is not served here).
 */
package cmbapi;

import android.app.Activity;

public class CMBApiFactory {
    public static CMBApi createCMBAPI(Activity activity, String appId) {
        return new CMBApi(activity, appId);
    }
}
