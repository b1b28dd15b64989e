/*
 * Parses trimmed text as int or double, returning 0 for null, blank or malformed input, so a real
 * 0 and a failure look alike.
 */
package com.jalrodex.yunkuaichong.utils;

/**
 * 文本转数字，空或格式错误时为0
 */
public class TypeConvert {

    public static int toInt(String str) {
        try {
            // Decimal text such as "12.5" fails integer parsing here and yields 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
