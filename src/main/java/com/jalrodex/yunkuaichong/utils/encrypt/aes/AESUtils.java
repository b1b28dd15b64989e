/*
 * Turns strings into Base64 ciphertext and back with AES, in two schemes: CBC with a key and an
 * IV, and ECB with a key alone. Both encrypt paths zero-fill the UTF-8 bytes up to a whole block
 * before the cipher runs, and both decrypt paths trim the decoded text. The one-argument encrypt
 * and decrypt take their key from AESKeys, whose getKey in turn calls the three-argument decrypt
 * with the native key. Every failure is logged through handleException and turned into a null
 * return.
 */
package com.jalrodex.yunkuaichong.utils.encrypt.aes;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static final String TAG = AESUtils.class.getSimpleName();
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    private static final String KEY_ALGORITHM = "AES";
    /**
     * With NoPadding the cipher adds no padding of its own, so encrypt must hand it whole 16-byte
     * blocks.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/NoPadding";
    private static final String CIPHER_ALGORITHM_V2 = "AES/ECB/PKCS7Padding";


    /**
     * A null key from AESKeys.getKey makes getBytes throw, which is caught in the three-argument
     * method, so the result is null.
     */
    public static String encrypt(String text){
        return encrypt(AESKeys.getKey(), AESKeys.getIv(), text);
    }

    public static String decrypt(String text){
        return decrypt(AESKeys.getKey(), AESKeys.getIv(), text);
    }

    public static String encrypt(String strKey, String strIv, String data){
        try {
            // The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's 16, or init throws and
            // the method returns null.
            Key key = new SecretKeySpec(strKey.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            final int blockSize = cipher.getBlockSize();
            final byte[] dataBytes = data.getBytes(CHARSET_UTF8);
            final int plaintextLength = dataBytes.length;
            // Rounds up to the next block multiple: 20 bytes with 16-byte blocks gives 20 + (16 -
            // 4) = 32, and the new array's unused tail stays zero, which is the fill.
            final int plaintextBlocks = plaintextLength % blockSize == 0 ? plaintextLength : plaintextLength + (blockSize - plaintextLength % blockSize);
            byte[] plaintext = new byte[plaintextBlocks];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            AlgorithmParameterSpec params = new IvParameterSpec(strIv.getBytes(CHARSET_UTF8));
            //设置为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, key, params);
            //加密
            byte[]encrypt = cipher.doFinal(plaintext);
            //base64编码
            return base64Encode(encrypt);
        } catch (Exception e) {
            handleException("encrypt", e);
        }
        return null;
    }

    public static String decrypt(String strKey, String strIv, String data){
        try {
            // Malformed Base64 throws here and is caught like any cipher error.
            byte[] dataBytes = base64Decode(data);
            Key key = new SecretKeySpec(strKey.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            AlgorithmParameterSpec params = new IvParameterSpec(strIv.getBytes(CHARSET_UTF8));
            cipher.init(Cipher.DECRYPT_MODE, key, params);
            //解密
            byte[] decrypt = cipher.doFinal(dataBytes);
            // trim() drops the zero fill, and with it any other characters up to U+0020 at either
            // end of the text.
            return new String(decrypt, CHARSET_UTF8).trim();
        } catch (Exception e) {
            handleException("decrypt", e);
        }
        return null;
    }


    public static String encryptV2(String key,String data){
        try {
            Key k = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_V2);
            final int blockSize = cipher.getBlockSize();
            final byte[] dataBytes = data.getBytes(CHARSET_UTF8);
            final int plaintextLength = dataBytes.length;
            // The zero fill happens before PKCS7 padding here too, so 20 bytes become 32, and the
            // cipher then adds padding to give 48 bytes of ciphertext.
            final int plaintextBlocks = plaintextLength % blockSize == 0 ? plaintextLength : plaintextLength + (blockSize - plaintextLength % blockSize);
            byte[] plaintext = new byte[plaintextBlocks];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            //设置为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, k);
            //加密
            byte[]encrypt = cipher.doFinal(plaintext);
            //base64编码
            return base64Encode(encrypt);
        } catch (Exception e) {
            handleException("encrypt", e);
        }
        return null;
    }

    public static String decryptV2(String key, String data){
        try {
            byte[] dataBytes = base64Decode(data);
            Key k = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_V2);
            cipher.init(Cipher.DECRYPT_MODE, k);
            //解密
            byte[] decrypt = cipher.doFinal(dataBytes);
            // doFinal removes the PKCS7 padding and trim then strips the zero fill.
            return new String(decrypt, CHARSET_UTF8).trim();
        } catch (Exception e) {
            handleException("decrypt", e);
        }
        return null;
    }

    public static String base64Encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String base64Code){
        return Base64.decode(base64Code, Base64.NO_WRAP);
    }



    private static void handleException(String method, Exception e){
        e.printStackTrace();
        Log.e(TAG, method + "---->" + e);
    }


}
