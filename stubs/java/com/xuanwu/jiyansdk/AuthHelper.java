/*
 * Stand-in for the one-key login SDK's com.xuanwu.jiyansdk.AuthHelper (the SDK is not served here).
 * The carrier network that tells the phone's own number is not here either: the number is the
 * system property "jiyan.phone". When it is set, init and one-click login succeed (the operator is
 * told by the number's prefix, the token is derived from the number); when it is not, they answer
 * with a JiYanException. Answers come synchronously.
 *
 * Token: URL-safe Base64 (no padding, no wrap) of "PHONE:MILLIS"; auth code: the name-based UUID of
 * the token.
 */
package com.xuanwu.jiyansdk;

import android.content.Context;
import android.util.Base64;

import com.xuanwu.jiyansdk.utils.CompletionCallback;
import com.xuanwu.jiyansdk.utils.JiYanException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AuthHelper {
    private static final String MOBILE_PREFIXES = "134,135,136,137,138,139,147,148,150,151,152,157,158,159,"
            + "165,172,178,182,183,184,187,188,195,197,198";
    private static final String UNICOM_PREFIXES = "130,131,132,145,146,155,156,166,167,171,175,176,185,186,196";

    /** Reads the operator and the masked number of this phone; the result is the operator type. */
    public static void init(Context context, String appId, String appKey, CompletionCallback callback) {
        String phone = phone();
        if (phone == null) {
            callback.handler(null, noNetwork());
            return;
        }
        String prefix = phone.length() >= 3 ? phone.substring(0, 3) : phone;
        GlobalAuthInfo.initOpType = MOBILE_PREFIXES.contains(prefix) ? "mobile"
                : UNICOM_PREFIXES.contains(prefix) ? "unicom" : "telecom";
        GlobalAuthInfo.securityPhone = phone.length() > 7
                ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        callback.handler(GlobalAuthInfo.initOpType, null);
    }

    /** Gets the login token of this phone's number; the result is the token (a String). */
    public static void oneClickLogin(CompletionCallback callback) {
        String phone = phone();
        if (phone == null || GlobalAuthInfo.initOpType == null) {
            callback.handler(null, noNetwork());
            return;
        }
        String token = Base64.encodeToString((phone + ":" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        GlobalAuthInfo.authCode = UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString();
        callback.handler(token, null);
    }

    private static String phone() {
        String phone = System.getProperty("jiyan.phone");
        return phone == null || phone.trim().isEmpty() ? null : phone.trim();
    }

    private static JiYanException noNetwork() {
        return new JiYanException(-1, "未检测到蜂窝网络，无法使用本机号码一键登录");
    }
}
