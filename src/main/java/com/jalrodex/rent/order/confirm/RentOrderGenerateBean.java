package com.jalrodex.rent.order.confirm;

/**
 * Result of MALL_ORDER_GENERATE: the jalrodex:// link of the cashier for the new orders.
 */
public class RentOrderGenerateBean {
    private String payLink;

    public String getPayLink() {
        return payLink;
    }
}
