/*
 * Stand-in for the app's native library com.yunkuaichong.jni.YkcNative (libykc, not here). The real
 * library hides the AES keys from a reader; this stand-in holds no key: it returns the keys given by
 * the system properties "ykc.aesKey" and "ykc.aesKeyNew", and null when they are not set.
 */
package com.yunkuaichong.jni;

public class YkcNative {

    /** The key AESKeys stores the page's AES key under. */
    public static String getAesKey() {
        return System.getProperty("ykc.aesKey");
    }

    /** The key of the V2 (encrypted) pay parameters. */
    public static String getAesKeyNew() {
        return System.getProperty("ykc.aesKeyNew");
    }
}
