/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex, two digits
 * per byte, so always 32 characters.
 */
package com.jalrodex.yunkuaichong.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

    /**
     * 字符串（UTF-8）的MD5，32位小写十六进制
     */
    public String getMD5ofStr(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 support is required of every Java platform, so a missing algorithm is raised
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask turns a negative byte such as -1 into 255, so it prints as ff rather than
            // ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
