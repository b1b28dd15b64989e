/*
 * Stand-in for the CMB bank SDK's cmbapi.CMBEventHandler (the bank SDK is not served here): receives
 * the answer to a payment request.
 */
package cmbapi;

public interface CMBEventHandler {
    void onResp(CMBResponse response);
}
