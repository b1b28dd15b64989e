/*
 * A login result of string fields: token, account id, account number, phone number, temporary
 * credentials and user type. With no setters or constructor in the class, every field stays null
 * unless filled from outside it.
 */
package com.jalrodex.yunkuaichong.bean;

/**
 * 登录结果
 */
public class LoginInfo {
    private String token;
    private String accountId;
    private String accountNo;
    private String phoneNo;
    private String tempCredentials;
    private String userType;

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getTempCredentials() {
        return tempCredentials;
    }

    public String getUserType() {
        return userType;
    }
}
