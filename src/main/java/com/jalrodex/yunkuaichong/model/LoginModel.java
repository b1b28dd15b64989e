/*
 * Sends two kinds of request through one HTTP client: an SMS-code login and a user-info lookup
 * that also passes a token. Each call sets isLogin before posting, and the shared success handler
 * reads that flag to decide which bean the response fills. Both results stay readable through
 * their getters after the callback fires.
 */
package com.jalrodex.yunkuaichong.model;

import com.jalrodex.yunkuaichong.model.bean.LoginResultBean;
import com.jalrodex.yunkuaichong.model.bean.UserInfoResponseBean;
import com.jalrodex.yunkuaichong.network.http.MyOkHttpClient;

import java.util.HashMap;

public class LoginModel extends BaseModel {
    private final static String TAG = "LoginModel";
    private final static String url = BASE_URL + "/mt/security/login";

    private LoginResultBean bean;
    private UserInfoResponseBean userInfoBean;
    /**
     * True after doLogin and false after doGetUserInfo. It records which request was sent last,
     * not whether a user is signed in.
     */
    private boolean isLogin;

    public LoginResultBean getBean() {
        return bean;
    }

    public UserInfoResponseBean getUserInfoBean() {
        return userInfoBean;
    }

    public LoginModel(IModelComplete complete) {
        mComplete = complete;
        mHttpClient = new MyOkHttpClient(this, 1, 0);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void doLogin(String phone, String smsCode) {
        isLogin = true;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("loginClient", 2);
        param.put("loginType", 8);
        param.put("account", phone);
        param.put("credentials", smsCode);

        mHttpClient.post(url, LoginResultBean.class, param);
    }

    public void doGetUserInfo(String userId, String token) {
        isLogin = false;
        // Built on each call rather than as a constant, so it uses BASE_URL as it stands at call
        // time.
        String userInfoUrl = BASE_URL + "/mt/route/user/app/charging/user/chargeUserInfo";
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("id", userId);
        // Unlike the login request, this one hands the token to post as an extra argument.
        mHttpClient.post(userInfoUrl, UserInfoResponseBean.class, param, token);
    }

    @Override
    protected void onResponseSuccess(Object response) {
        super.onResponseSuccess(response);
        // The flag selects the cast, so a response must arrive before the other request type is
        // started.
        if (isLogin)
            bean = (LoginResultBean) response;
        else
            userInfoBean = (UserInfoResponseBean)response;
        onComplete(true);
    }

    @Override
    protected void onResponseFailed(int errorCode, String throwable) {
        onComplete(false);
    }
}
