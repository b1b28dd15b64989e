/*
 * Holds the type and the nested result read from a mini program's return message. Both stay null
 * until filled, and success is kept as text, so callers compare it as a string.
 */
package com.jalrodex.yunkuaichong.pay.smallprogram;

/**
 * 小程序返回App时带回的结果（extMsg的JSON）：type为"pay"时result是支付结果，success为"1"时支付成功
 */
public class SmallProgramResult {
    private String type;
    private Result result;

    public String getType() {
        return type;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String success;
        private String message;

        public String getSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
