/*
 * Holds one page of an order list: the orders plus isEnd and wp, which the paging getters hand
 * back as received. Each order has an id, a status and display status, a link, fees, a button map
 * and groups of sku lines per shop. The shop groups and the skus each carry their own link. Those
 * two links are the only values a caller can change, through setLink. Everything else is read-only
 * after the bean is filled.
 */
package com.jalrodex.mall.order.list;

import java.util.HashMap;
import java.util.List;

/**
 * Result of MALL_ORDER_LIST, MALL_ORDER_AFTER_SALE_LIST and their _MORE pages.
 */
public class OrderListBean {
    private OrdersBean orders;

    public OrdersBean getOrders() {
        return orders;
    }

    public static class OrdersBean {
        private List<ListBean> list;
        /**
         * The boolean getter is named isIsEnd because the field itself already starts with "is"; a
         * missing value reads as false.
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

        public static class ListBean {
            private String orderId;
            /**
             * Both are plain strings; no mapping from status to statusForShow is done here.
             */
            private String status;
            private String statusForShow;
            private String link;
            private String shippingFee;
            private String totalPrice;
            /**
             * Declared as HashMap rather than Map, so getButtons hands callers the concrete type
             * and a null when the source has no buttons.
             */
            private HashMap<String, String> buttons;
            /**
             * One element per shop within this order; each element lists that shop's skus.
             */
            private List<OrderInfosBean> orderInfos;

            public String getOrderId() {
                return orderId;
            }

            public String getStatus() {
                return status;
            }

            public String getStatusForShow() {
                return statusForShow;
            }

            public String getLink() {
                return link;
            }

            public String getShippingFee() {
                return shippingFee;
            }

            public String getTotalPrice() {
                return totalPrice;
            }

            public HashMap<String, String> getButtons() {
                return buttons;
            }

            public List<OrderInfosBean> getOrderInfos() {
                return orderInfos;
            }

            public static class OrderInfosBean {
                private String shopName;
                private List<SkuInfoBean> skuInfo;
                /**
                 * The shop group's link can be replaced through setLink without touching the sku
                 * links below it.
                 */
                private String link;

                public String getShopName() {
                    return shopName;
                }

                public List<SkuInfoBean> getSkuInfo() {
                    return skuInfo;
                }

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }

                public static class SkuInfoBean {
                    private String image;
                    private String title;
                    private String skuDesc;
                    /**
                     * oPrice is kept beside price and returned by getOPrice; neither is parsed or
                     * compared here.
                     */
                    private String oPrice;
                    private String price;
                    private String amount;
                    private String refundStatusShow;
                    /**
                     * Each sku has its own link, also replaceable through setLink, independent of
                     * the shop group's link.
                     */
                    private String link;

                    public String getImage() {
                        return image;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getSkuDesc() {
                        return skuDesc;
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

                    public String getRefundStatusShow() {
                        return refundStatusShow;
                    }

                    public String getLink() {
                        return link;
                    }

                    public void setLink(String link) {
                        this.link = link;
                    }
                }
            }
        }
    }
}
