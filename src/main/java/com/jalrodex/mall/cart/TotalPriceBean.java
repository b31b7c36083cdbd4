package com.jalrodex.mall.cart;

/**
 * Result of MALL_CART_TOTAL_PRICE: the checked lines' total and saving, both with the currency sign.
 */
public class TotalPriceBean {
    private String totalPrice;
    private String saved;

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getSaved() {
        return saved;
    }
}
