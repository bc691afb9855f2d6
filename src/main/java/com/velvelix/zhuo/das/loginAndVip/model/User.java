package com.velvelix.zhuo.das.loginAndVip.model;

/** The signed-in account as the server answers it; password holds the hash only. */
public class User {
    private String username;
    private String nickName;
    private String loginType;
    private String password;
    private int isVip;

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsVip() {
        return isVip;
    }
}
