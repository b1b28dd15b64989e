/*
 * Stand-in for the one-key login SDK's com.xuanwu.jiyansdk.utils.CompletionCallback (the SDK is not
 * served here): the answer of a carrier operation, a result or an exception.
 */
package com.xuanwu.jiyansdk.utils;

public interface CompletionCallback {
    <T> void handler(T result, JiYanException exception);
}
