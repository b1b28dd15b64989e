/*
 * Stand-in for the CMB bank SDK's cmbapi.CMBResponse (the bank SDK is not served here): the answer to
 * a payment request; respCode 0 means paid.
 */
package cmbapi;

public class CMBResponse {
    public int respCode;
    public String respMsg;

    public CMBResponse(int respCode, String respMsg) {
        this.respCode = respCode;
        this.respMsg = respMsg;
    }
}
