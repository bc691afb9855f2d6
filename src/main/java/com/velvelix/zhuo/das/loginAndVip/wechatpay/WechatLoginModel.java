package com.velvelix.zhuo.das.loginAndVip.wechatpay;

/** WeChat's answer to the access-token request. */
public class WechatLoginModel {
    public String access_token;
    public String openid;
}
