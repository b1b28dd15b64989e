package com.jalrodex.yunkuaichong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrodex.yunkuaichong.utils.encrypt.aes.AESUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.time.Duration;

/** Payments and sign-in: the other apps (WeChat, Alipay, the bank) as the phone has them. */
public abstract class PayAuthTest extends AppTest {
    /** The V2 pay key this phone's native library gives (a test key). */
    static final String KEY = "k3y0f7h15+73575!";
    private int answered;

    @Before
    public void offline() {
        System.setProperty("ykc.aesKeyNew", KEY);
        // the phone reaches nothing but the backend on loopback: the SDKs' own servers fail
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", "9");
        }
    }

    @After
    public void clear() {
        for (String p : new String[]{"ykc.aesKeyNew", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(p);
        }
    }

    /** The next value handed to the page's callbacks. */
    String answer() {
        assertTrue("no answer", phone.waitFor(30000, () -> pageGot.size() > answered));
        return String.valueOf(pageGot.get(answered++));
    }

    boolean noAnswer() {
        phone.waitMs(100);
        return pageGot.size() == answered;
    }

    static String ok(String message) {
        return "{\"code\":\"success\",\"message\":\"" + message + "\"}";
    }

    static String failed(String message) {
        return "{\"code\":\"failed\",\"message\":\"" + message + "\"}";
    }

    /** A JSON string: the page's argument. */
    static String q(String text) {
        return JSONObject.quote(text);
    }

    /** The V2 form: the JSON encrypted with the new key, as the page's string argument. */
    static String v2(String json) {
        return q(AESUtils.encryptV2(KEY, json));
    }

    /** Time passes (the Alipay SDK refuses a second payment within 3 s). */
    static void seconds(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }
}
