package com.velvelix.zhuo.das.loginAndVip.wechatpay;

/** WeChat's answer to the user-info request; errcode is set on failure. */
public class WechatUserInfo {
    public String openid;
    public String nickname;
    public String errcode;
}
