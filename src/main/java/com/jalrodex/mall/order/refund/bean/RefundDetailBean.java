/*
 * Five string fields with getters only; nothing is parsed or combined, so a missing value stays
 * null and refundPriceByOldWay is kept apart from price.
 */
package com.jalrodex.mall.order.refund.bean;

/**
 * Result of MALL_REFUND_DETAIL, shown as given.
 */
public class RefundDetailBean {
    private String desc;
    private String orderId;
    private String price;
    private String refundTime;
    private String refundPriceByOldWay;

    public String getDesc() {
        return desc;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getRefundPriceByOldWay() {
        return refundPriceByOldWay;
    }
}
