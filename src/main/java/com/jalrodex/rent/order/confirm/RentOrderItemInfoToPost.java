/*
 * Built through setters only and has no getters, so its values are read from the fields themselves
 * when turned into JSON. Every field is a string, including amount and days. An int amount from
 * the confirm bean, such as 2, must be converted to "2" before it is set.
 */
package com.jalrodex.rent.order.confirm;

import java.util.List;

/**
 * One shop's part of the order, sent as JSON in MALL_ORDER_GENERATE's orderInfos.
 */
public class RentOrderItemInfoToPost {
    private String shopId;
    private List<SkuToPost> skus;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setSkus(List<SkuToPost> skus) {
        this.skus = skus;
    }

    public static class SkuToPost {
        private String skuId;
        private String amount;
        private String cartId;
        private String days;

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCartId(String cartId) {
            this.cartId = cartId;
        }

        public void setDays(String days) {
            this.days = days;
        }
    }
}
