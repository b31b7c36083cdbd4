/*
 * Holds the cart as the server returns it: a list of shop groups, each with its shop header and
 * its sku lines. The check flags on shops and on lines are selection state that the client sets
 * through the setters, and setAmount changes a line's quantity locally. Nothing here keeps a
 * shop's check flag in step with the flags of its lines; whoever changes one must update the
 * other.
 */
package com.jalrodex.mall.cart;

import java.util.List;

/**
 * Result of MALL_CART: the cart lines grouped by shop.
 */
public class CartBean {
    private List<CartInfoBean> cartInfo;

    public List<CartInfoBean> getCartInfo() {
        return cartInfo;
    }

    public static class CartInfoBean {
        private ShopInfoBean shopInfo;
        private List<SkuInfoBean> skuInfo;

        public ShopInfoBean getShopInfo() {
            return shopInfo;
        }

        public List<SkuInfoBean> getSkuInfo() {
            return skuInfo;
        }

        public static class ShopInfoBean {
            private String shopName;
            private DiscountInfoBean discountInfo;
            /**
             * The selection flag for the whole shop group, separate from each line's flag.
             */
            private boolean check;

            public String getShopName() {
                return shopName;
            }

            public DiscountInfoBean getDiscountInfo() {
                return discountInfo;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }

            public static class DiscountInfoBean {
                private String show;

                public String getShow() {
                    return show;
                }
            }
        }

        public static class SkuInfoBean {
            private String cartId;
            private String skuId;
            /**
             * The line's quantity; setAmount changes only this local copy.
             */
            private int amount;
            private int status;
            private String image;
            private String title;
            private String price;
            private String skuDesc;
            /**
             * The selection flag for this one line.
             */
            private boolean check;

            public String getCartId() {
                return cartId;
            }

            public String getSkuId() {
                return skuId;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }

            public int getStatus() {
                return status;
            }

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getSkuDesc() {
                return skuDesc;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
