/*
 * Logs a user in through LoginModel and, on success, stores the login details as native key-value
 * items through YkcJsApi. doLogin starts the request, and the model calls onCompleted. onCompleted
 * acts only when the model reports a login and then branches on resultCode. "0" saves the details
 * and reports success. "00100008" clears the stored items and reports "登录过期". Any other code
 * reports the server's description, or the default message when there is no bean.
 */
package com.jalrodex.yunkuaichong.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrodex.yunkuaichong.YkcJsApi;
import com.jalrodex.yunkuaichong.model.LoginModel;
import com.jalrodex.yunkuaichong.model.bean.LoginResultBean;
import com.jalrodex.yunkuaichong.utils.Utils;
import com.jalrodex.yunkuaichong.views.interfaces.ILoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends BasePresenter {
    private ILoginView view;
    private LoginModel model;
    private String randomStr;
    private LoginResultBean loginResult;

    public LoginPresenter(Context context, ILoginView view) {
        this.context = context;
        this.view = view;
        model = new LoginModel(this);
    }

    public void doLogin(String account, String password) {
        model.doLogin(account, password);
    }

    private void doGetUserInfo(String userId, String token) {
        model.doGetUserInfo(userId, token);
    }

    @Override
    public void onCompleted(boolean result) {
        // This default message is used when the request fails or the bean is null.
        String errMsg = "登录失败";
        if (!result) {
            view.onLoginFailed(errMsg);
            return;
        }

        // When isLogin is false, nothing is sent to the view.
        if (model.isLogin()) {
            LoginResultBean bean = model.getBean();
            if (bean != null && "0".equals(bean.getResultCode())) {
                this.loginResult = bean;

                // The items are stored before the view hears of the success, so the view can
                // already read them.
                saveLoginResult();

                view.onLoginSuccess();
            } else if (bean != null && "00100008".equals(bean.getResultCode())) {//clear login info
                clearLoginData();
                errMsg = "登录过期";
                view.onLoginFailed(errMsg);
            } else {
                // For example, a null bean gives "登录失败", and a bean with another code gives its
                // resultDesc.
                errMsg = bean != null ? bean.getResultDesc() : errMsg;
                view.onLoginFailed(errMsg);
            }
        }
    }

    /**
     * Writes six fields of loginInfo as separate items, one setKeyValue call each. loginInfo is
     * read without a null check.
     */
    private void saveLoginResult() {
        if (loginResult != null) {
            YkcJsApi api = new YkcJsApi();
            setKeyValue(api, "token", loginResult.loginInfo.getToken());
            setKeyValue(api, "userId", loginResult.loginInfo.getAccountId());
            setKeyValue(api, "userAccount", loginResult.loginInfo.getAccountNo());
            setKeyValue(api, "userPhone", loginResult.loginInfo.getPhoneNo());
            setKeyValue(api, "tempCredentials", loginResult.loginInfo.getTempCredentials());
            setKeyValue(api, "userType", loginResult.loginInfo.getUserType());
        }
    }

    private void setKeyValue(YkcJsApi api, String key, String value) {
        if (api == null) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("key", key);
            // Non-empty values are stored as Gson JSON text, so abc becomes "abc" with the quotes
            // included. Empty values are stored as "".
            param.put("value", Utils.isStringEmpty(value) ?"":new Gson().toJson(value));
            api.setNativeItem(param);
            if ("token".equals(key)) {
                api.getNativeItem("token");
            }


        } catch (JSONException e) {
            // Only the put calls throw here. A failure skips that one key, and the remaining
            // setKeyValue calls still run.
            e.printStackTrace();
        }
    }

    /**
     * Clears the six login keys and several other items. The key names must match their stored
     * form exactly, including the ones written with quote marks inside the string.
     */
    private void clearLoginData() {
        YkcJsApi api = new YkcJsApi();
        api.clearNativeItem("token");
        api.clearNativeItem("userId");
        api.clearNativeItem("userAccount");
        api.clearNativeItem("userPhone");
        api.clearNativeItem("tempCredentials");
        api.clearNativeItem("userType");
        api.clearNativeItem("isCarMoreNum");
        api.clearNativeItem("registCityId");

        api.clearNativeItem("secretFreePayFlag");

        api.clearNativeItem("'oldChooseCityName'");
        api.clearNativeItem("''searchedCityLocation''");
    }
}
