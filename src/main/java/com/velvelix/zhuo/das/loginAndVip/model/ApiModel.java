package com.velvelix.zhuo.das.loginAndVip.model;

/** Answer of api/doRegister and api/dologin: code 200 with the user, else msg. */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
