/*
 * Parses the map returned by an Alipay authorization call into five string fields. The constructor
 * does all the work, and any field it does not find stays null.
 */
package com.jalrodex.yunkuaichong.thirtyAuth;

import java.util.Map;

/**
 * 支付宝授权结果（AuthTask.authV2的返回）：resultStatus，以及result中"k=v&k=v"形式的
 * result_code、auth_code、alipay_open_id、user_id；removeBrackets为true时去掉值两边的大括号
 */
public class AliAuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;
    private String userId;

    public AliAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null, and a map without "result" sets only resultStatus.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Each pair is split at its first '=', so a later '=' stays in the value: "auth_code=a=b"
        // gives key auth_code and value "a=b". Pairs with no '=' are skipped.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // With removeBrackets set, "result_code={200}" yields "200". A value with only an
            // opening or only a closing bracket is kept as it is.
            if (removeBrackets && value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys are ignored, and a repeated key keeps its last value.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            } else if ("user_id".equals(key)) {
                userId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getUserId() {
        return userId;
    }
}
