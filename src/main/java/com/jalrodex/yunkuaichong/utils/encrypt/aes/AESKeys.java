/*
 * Keeps the working AES key in preferences under "aes_key" only in encrypted form: setAesKey
 * encrypts it with the native key and the fixed IV before saving, and getKey reverses that.
 */
package com.jalrodex.yunkuaichong.utils.encrypt.aes;

import com.jalrodex.yunkuaichong.common.YkcApp;
import com.jalrodex.yunkuaichong.utils.PreferencesUtil;
import com.yunkuaichong.jni.YkcNative;

public class AESKeys {

    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String AES_IV = "whnbqwdswf2bv587";

    public static String getKey() {
        String key = PreferencesUtil.readString(YkcApp.getInstance().getApplicationContext(), "aes_key", AES_KEY);
        // A stored value equal to the default is returned as is, and so is the default when
        // nothing was saved; a failed decrypt yields null.
        if(!key.equals(AES_KEY)){
            key = AESUtils.decrypt(YkcNative.getAesKey(),AES_IV,key);
        }

        return key;
    }

    public static void setAesKey(String key){
        key = AESUtils.encrypt(YkcNative.getAesKey(),AES_IV,key);
        PreferencesUtil.saveString(YkcApp.getInstance().getApplicationContext(), "aes_key", key);
    }

    public static String getIv() {
        return AES_IV;
    }
}
