package com.jalrodex.yunkuaichong.bean;

/**
 * 用户信息
 */
public class UserInfoBean {
}
