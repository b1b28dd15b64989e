/*
 * Keeps two cookie values, JSESSIONID and rememberMe, across HttpURLConnection requests by storing
 * them in the private SharedPreferences file "CookieManager". getCookie reads a response's
 * Set-Cookie header and saves any matching values. setCookie later rebuilds a cookie request
 * header from what was saved. A value therefore appears in an outgoing request only after
 * getCookie has saved it from an earlier response.
 */
package com.jalrodex.yunkuaichong.network.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cookie管理器
 *
 */
public class CookieManager {

    /**
     * 获取cookie
     *
     * @param conn
     * @param context
     */
    public static void getCookie(HttpURLConnection conn, Context context) {
        Map<String, List<String>> map = conn.getHeaderFields();
        // A response without headers leaves the stored values untouched.
        if (map == null || map.size() <= 0) {
            return;
        }
        // 只记录响应头名称，不输出cookie值
        Log.e(">>>>>getCookie>>>>>", map.keySet().toString());
        List<String> cookies = null;
        // Copied into a list so the loop can index entries; HashMap-style maps give no fixed
        // order.
        List<Map.Entry<String, List<String>>> headers = new ArrayList<Map.Entry<String, List<String>>>(
                map.entrySet());
        for (int i = 0; i < headers.size(); i++) {
            Map.Entry<String, List<String>> header = headers.get(i);
            // Header names are matched case-insensitively, and the entry with a null key
            // (HttpURLConnection's status line) is skipped; only the first matching entry is used.
            if (header != null && header.getKey() != null
                    && headers.get(i).getKey().toLowerCase().equals("set-cookie")) {
                cookies = headers.get(i).getValue();
                break;
            }
        }
        if (cookies == null || cookies.size() <= 0) {
            return;
        }
        String cookie = null;
        int size = cookies.size();
        // Each cookie line is checked in turn, so a later line for the same name overwrites the
        // value an earlier one saved.
        for (int i = 0; i < size; i++) {
            cookie = cookies.get(i);
            if (cookie.indexOf("JSESSIONID") != -1) {
                // Keeps the text between the first '=' and the first ';', e.g. "JSESSIONID=abc;
                // Path=/" gives "abc", "rememberMe=a=b" gives "a=b" and "JSESSIONID=" gives "". A
                // cookie with no '=' throws ArrayIndexOutOfBoundsException. JSESSIONID is tested
                // first, so a line containing both names only updates the session id.
                setSessionId(cookie.split(";")[0].split("=", 2)[1], context);
            } else if (cookie.indexOf("rememberMe") != -1) {
                setRememberMe(cookie.split(";")[0].split("=", 2)[1], context);
            }
        }
    }

    /**
     * 设置Cookie
     *
     * @param conn
     * @param context
     */
    public static void setCookie(HttpURLConnection conn, Context context) {
        // With session "abc" and rememberMe "x" the header is "JSESSIONID=abc;rememberMe=x"; with
        // only rememberMe it is "rememberMe=x"; with neither, an empty value is still set.
        StringBuffer sbCookie = new StringBuffer();
        String sessionId = getSessionId(context);
        String rememberMe = getRememberMe(context);
        // The session id defaults to "" and needs a non-zero length, while rememberMe defaults to
        // null and needs only to be non-null.
        if (sessionId != null && sessionId.length() > 0) {
            sbCookie.append("JSESSIONID=");
            sbCookie.append(getSessionId(context));
            if (rememberMe != null) {
                sbCookie.append(";rememberMe=");
                sbCookie.append(rememberMe);
            }
        } else {
            if (rememberMe != null) {
                sbCookie.append("rememberMe=");
                sbCookie.append(rememberMe);
            }
        }
        conn.setRequestProperty("cookie", sbCookie.toString());
    }

    private static void setSessionId(String sessionId, Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookieManager", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("sessionId", sessionId);
        // commit() writes synchronously, so the value is on disk before getCookie moves on.
        editor.commit();
    }

    /**
     * Returns "" when nothing has been saved.
     */
    public static String getSessionId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookieManager", Context.MODE_PRIVATE);
        return sp.getString("sessionId", "");
    }

    private static void setRememberMe(String rememberMe, Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookieManager", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("rememberMe", rememberMe);
        editor.commit();
    }

    /**
     * Returns null, not "", when nothing has been saved, which setCookie tests for.
     */
    public static String getRememberMe(Context context) {
        SharedPreferences sp = context.getSharedPreferences("CookieManager", Context.MODE_PRIVATE);
        return sp.getString("rememberMe", null);
    }

}
