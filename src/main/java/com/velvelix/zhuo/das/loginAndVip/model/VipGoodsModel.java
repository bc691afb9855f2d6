/*
 * Plain holder of one plan, filled from the server's answer and only read afterwards; prices are
 * kept as text, not numbers.
 */
package com.velvelix.zhuo.das.loginAndVip.model;

/** One VIP plan as api/vip/queryVipGoods lists it. */
public class VipGoodsModel {
    /**
     * Sent as goodsId when VipCenterActivity buys the selected plan.
     */
    private int id;
    private String accName;
    private String productPrice;
    private String productOriginalPrice;
    private String paperWork;
    private String zPrice;
    private String zPaperWork;

    public int getId() {
        return id;
    }

    public String getAccName() {
        return accName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }

    public String getPaperWork() {
        return paperWork;
    }

    public String getZPrice() {
        return zPrice;
    }

    public String getZPaperWork() {
        return zPaperWork;
    }
}
