/*
 * Public-field response holder: msg, code, and a nested obj whose privContent string carries the
 * text. The code constants are not read here.
 */
package com.velvelix.zhuo.das.entity;

public class PolicyModel {

    public String msg;
    public int code;
    public Obj obj;

    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public static final int ERRORCODE = 0;

    public static class Obj {

        public String privContent;
    }
}
