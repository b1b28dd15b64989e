/*
 * Stand-in for the one-key login SDK's com.xuanwu.jiyansdk.GlobalAuthInfo (the SDK is not served
 * here): what AuthHelper learned from the carrier.
 */
package com.xuanwu.jiyansdk;

public class GlobalAuthInfo {
    static String initOpType;
    static String securityPhone;
    static String authCode;

    /** "mobile", "unicom" or "telecom" after a successful init; null before. */
    public static String getInitOpType() {
        return initOpType;
    }

    /** The masked number of this phone (e.g. 138****0000) after a successful init; null before. */
    public static String getSecurityPhone() {
        return securityPhone;
    }

    /** The auth code of the last successful one-click login; null before. */
    public static String getAuthCode() {
        return authCode;
    }
}
