package com.jalrodex.mall.comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of MALL_COMMENT_READY: the shop and the skus of the order to review. The public fields
 * hold what the user enters for each sku.
 */
public class CommentReadyBean {
    private String shopLogo;
    private String shopName;
    private List<SkuInfosBean> skuInfos;

    public String getShopLogo() {
        return shopLogo;
    }

    public String getShopName() {
        return shopName;
    }

    public List<SkuInfosBean> getSkuInfos() {
        return skuInfos;
    }

    public static class SkuInfosBean {
        private String skuId;
        private String image;
        private String title;
        private String oPrice;
        private String price;
        private String amount;
        private String skuDesc;
        public int ratingDesc, ratingService, ratingDelivery;
        public String etString;
        public List<String> localPaths = new ArrayList<>();

        public String getSkuId() {
            return skuId;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getOPrice() {
            return oPrice;
        }

        public String getPrice() {
            return price;
        }

        public String getAmount() {
            return amount;
        }

        public String getSkuDesc() {
            return skuDesc;
        }

        /** Every one of the three ratings is given. */
        public boolean isCommented() {
            return ratingDesc > 0 && ratingService > 0 && ratingDelivery > 0;
        }
    }
}
