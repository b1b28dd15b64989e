/*
 * Stand-in for DSBridge's wendu.dsbridge.OnReturnValue (the bridge library is not served here).
 * Receives what a page handler called through DWebView.callHandler returned.
 */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
