/*
 * Stand-in for the one-key login SDK's com.xuanwu.jiyansdk.utils.JiYanException (the SDK is not
 * served here): why a carrier operation failed.
 */
package com.xuanwu.jiyansdk.utils;

public class JiYanException extends Exception {
    private final int code;
    private final String detail;

    public JiYanException(int code, String detail) {
        super(detail);
        this.code = code;
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
