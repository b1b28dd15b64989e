/*
 * Signs text with HMAC-MD5 under a key fixed in the class and returns the digest as hex through
 * MD5.toHex.
 */
package com.jalrodex.yunkuaichong.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacMD5签名
 */
public class HMacMD5 {
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * 用密钥对内容（UTF-8）签名，32位小写十六进制
     */
    public static String encode(String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            // Key and data are both encoded as UTF-8, so the same text signs the same way whatever
            // the platform default charset is.
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return MD5.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any failure, including null data, is rethrown unchecked, so callers never get a null
            // signature.
            throw new IllegalStateException(e);
        }
    }
}
