/*
 * Holds a request's header fields and body parameters and turns them into the JSON text that is
 * posted. setCommon fixes whether the output is encrypted and fills the header with fixed keys.
 * addParam fills the body. params2Json then produces either plain {"header":…,"body":…} JSON or,
 * when is_sec was 1, a signed header plus the body JSON text, AES-encrypted as a whole.
 */
package com.jalrodex.yunkuaichong.network.http;

import com.google.gson.Gson;
import com.jalrodex.yunkuaichong.utils.HMacMD5;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.utils.encrypt.aes.AESKeys;
import com.jalrodex.yunkuaichong.utils.encrypt.aes.AESUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PostEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isSec;
    private HashMap<String, String> mapHeader = new HashMap<>();
    private HashMap<String, String> mapBody = new HashMap<>();

    /**
     * 设置共通协议
     *
     * @param is_sec
     * @param is_zip
     */
    public void setCommon(int is_sec, int is_zip) {
        // Only 1 turns encryption on. Without setCommon, isSec stays false and the header map
        // stays empty.
        isSec = (is_sec == 1);

        //设置header
        mapHeader.put("version", "");

        mapHeader.put("token", ""); //会话唯一标示码
        mapHeader.put("isSecurity", "");//是否加密
        mapHeader.put("security", "");//安全认证字段
        mapHeader.put("businessID", "");//业务ID

        mapHeader.put("isSync", ""); //同步异步标识
        mapHeader.put("syncSignal", "");//异步流水号
        mapHeader.put("expendTime", "");//耗时

        mapHeader.put("resultCode", "");//接口返回码
        mapHeader.put("resultDesc", "");//接口返回描述

    }

    /**
     * 添加请求参数
     *
     * @param key
     * @param value
     */
    public void addParam(String key, String value) {
        // A repeated key replaces the earlier value.
        mapBody.put(key, value);
    }

    /**
     * 获取请求参数
     *
     * @param key
     * @return
     */
    public String getParam(String key) {
        return mapBody.get(key);
    }

    /**
     * 将当前参数转换为Json格式的String
     *
     * @return
     */
    public String params2Json() {
        String ret = null;
        if (isSec) {
            String nostr = Utils.fourBitNostr();
            String timestamp = Utils.getTimestamp();
            Gson gson = new Gson();
            String bodyjson = gson.toJson(mapBody);
            // The signature input is the body JSON, timestamp and nonce concatenated in that
            // order.
            String sign = HMacMD5.encode(bodyjson + timestamp + nostr);

            // These entries are written into mapHeader itself, so they stay after the call and a
            // second call replaces them with fresh values.
            mapHeader.put("timestamp", timestamp);
            mapHeader.put("nonce", nostr);
            mapHeader.put("sign", sign);
            mapHeader.put("accessKey", "YOUR_ACCESS_KEY");

            // The body goes in as a JSON string rather than an object, e.g.
            // {"header":{…},"body":"{\"id\":\"7\"}"}, and that whole text is encrypted.
            PostParams postParams = new PostParams(mapHeader, bodyjson);

            ret = AESUtils.encrypt(AESKeys.getKey(), AESKeys.getIv(), new Gson().toJson(postParams));
        } else {
            // In plain mode the body stays a nested object, e.g.
            // {"header":{"version":"",…},"body":{"id":"7"}}; HashMap gives no fixed key order.
            HashMap<String, Object> dst = new HashMap<>();
            dst.put("header", mapHeader);
            dst.put("body", mapBody);
            Gson gson = new Gson();
            ret = gson.toJson(dst);
        }
        return ret;
    }

    /**
     * 网络请求参数格式，包括header与body
     *
     */
    private class PostParams implements Serializable {
        private final HashMap<String, String> header;
        private final String body;

        public PostParams(HashMap<String, String> header, String body) {
            super();
            this.header = header;
            this.body = body;
        }

    }

}
