/*
 * Stand-in for the CMB bank SDK's cmbapi.CMBRequest (the bank SDK is not served here): a payment
 * request.
 */
package cmbapi;

public class CMBRequest {
    public String requestData;
    public String CMBJumpAppUrl;
    public String CMBH5Url;
    public String method;
    public boolean isShowNavigationBar;
}
