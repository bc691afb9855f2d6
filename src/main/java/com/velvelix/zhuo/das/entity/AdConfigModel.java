/*
 * Plain holder for a response with getters and setters only: two int flags (closeAd, vacation), an
 * int code, a message and a string-to-string map in obj. Each setter stores its argument as given,
 * null included.
 */
package com.velvelix.zhuo.das.entity;

import java.util.Map;

public class AdConfigModel {


    private int closeAd;

    private int vacation;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }

    /**
     * These three constants are never read inside this class, so nothing here checks code against
     * them.
     */
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;

    private int code;

    private String msg;

    private Map<String, String> obj;

}
