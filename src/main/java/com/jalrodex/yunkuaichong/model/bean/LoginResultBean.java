/*
 * Login response whose JSON data field Gson maps onto a public LoginInfo field that callers read
 * directly.
 */
package com.jalrodex.yunkuaichong.model.bean;

import com.google.gson.annotations.SerializedName;
import com.jalrodex.yunkuaichong.bean.LoginInfo;
import com.jalrodex.yunkuaichong.network.http.BaseBean;

public class LoginResultBean extends BaseBean {
    @SerializedName("data")
    public LoginInfo loginInfo;
}
