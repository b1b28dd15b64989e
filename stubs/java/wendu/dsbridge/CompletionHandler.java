/*
 * Stand-in for DSBridge's wendu.dsbridge.CompletionHandler (the bridge library is not served here).
 * The answer channel of an asynchronous bridge method: DWebView hands each completed value to the
 * page (see the protocol in DWebView).
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
