/*
 * Plan-list answer; VipCenterActivity shows the list only when code is 200 and obj is not null.
 */
package com.velvelix.zhuo.das.loginAndVip.model;

import java.util.List;

/** Answer of api/vip/queryVipGoods: the plans. */
public class VipGoodsListModel {
    private int code;
    private String msg;
    private List<VipGoodsModel> obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
