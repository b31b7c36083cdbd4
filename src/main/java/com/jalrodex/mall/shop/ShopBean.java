/*
 * Holds a shop page: a header with the shop's id, logo, name, sales, favourite count and favourite
 * flag, plus one page of goods with isEnd and wp. Only isFav can change after reading, through
 * setIsFav, which lets a caller update the flag in place without replacing the bean. The goods
 * list feeds ShopGoodAdapter, which reads each good's image, title, price and link.
 */
package com.jalrodex.mall.shop;

import java.util.List;

/**
 * Result of MALL_SHOP and MALL_SHOP_MORE: the shop's header and one page of its goods.
 */
public class ShopBean {
    private ShopInfoBean shopInfo;
    private ItemsBean items;

    public ShopInfoBean getShopInfo() {
        return shopInfo;
    }

    public ItemsBean getItems() {
        return items;
    }

    public static class ShopInfoBean {
        private String shopId;
        private String logo;
        private String shopName;
        /**
         * sales and favCount are text shown as given; flipping isFav through setIsFav leaves
         * favCount unchanged.
         */
        private String sales;
        private String favCount;
        private boolean isFav;

        public String getShopId() {
            return shopId;
        }

        public String getLogo() {
            return logo;
        }

        public String getShopName() {
            return shopName;
        }

        public String getSales() {
            return sales;
        }

        public String getFavCount() {
            return favCount;
        }

        public boolean isIsFav() {
            return isFav;
        }

        public void setIsFav(boolean isFav) {
            this.isFav = isFav;
        }
    }

    public static class ItemsBean {
        private List<ListBean> list;
        /**
         * Paging state read through isIsEnd and getWp; a missing isEnd reads as false.
         */
        private boolean isEnd;
        private String wp;

        public List<ListBean> getList() {
            return list;
        }

        public boolean isIsEnd() {
            return isEnd;
        }

        public String getWp() {
            return wp;
        }

        /**
         * One good of the shop.
         */
        public static class ListBean {
            private String image;
            private String title;
            private String price;
            /**
             * This is the value ShopGoodAdapter passes to UriDispatcher when the good's row is
             * tapped.
             */
            private String link;

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
