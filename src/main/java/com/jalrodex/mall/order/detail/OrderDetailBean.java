/*
 * Holds one order's detail as nested plain objects: the consignee, one entry per shop, and
 * order-level values such as the pay id, the total price and a button map. Each shop entry pairs
 * its shop header with its sku lines and keeps its own fees, totals, user pay and order time. All
 * amounts are strings, so they are shown as received and never added up here. Every getter returns
 * its field unchanged, so a value the source omits stays null.
 */
package com.jalrodex.mall.order.detail;

import java.util.List;
import java.util.Map;

/**
 * Result of MALL_ORDER: the consignee, per shop its skus and totals, and the order's buttons.
 */
public class OrderDetailBean {
    private ConsigneeInfoBean consigneeInfo;
    /**
     * Each element carries its own orderId, shipping fee and total, separate from the order-level
     * totalPrice and payId below.
     */
    private List<OrderInfosBean> itemInfos;
    private String payId;
    private String totalPrice;
    /**
     * The class neither orders nor checks the keys and values; the map stays null when the source
     * sends none.
     */
    private Map<String, String> buttons;

    public ConsigneeInfoBean getConsigneeInfo() {
        return consigneeInfo;
    }

    public List<OrderInfosBean> getItemInfos() {
        return itemInfos;
    }

    public String getPayId() {
        return payId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public Map<String, String> getButtons() {
        return buttons;
    }

    public static class ConsigneeInfoBean {
        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class OrderInfosBean {
        private ShopInfoBean shopInfo;
        private List<SkuInfoBean> skuInfo;
        /**
         * orderId has a setter and no getter in this class; it is the one field of the nested
         * types a caller can change.
         */
        private String orderId;
        private String shippingFee;
        private String totalPrice;
        /**
         * timelessPoint and userPay are text like the prices; nothing derives them from
         * shippingFee or totalPrice.
         */
        private String timelessPoint;
        private String userPay;
        private String orderTime;

        public ShopInfoBean getShopInfo() {
            return shopInfo;
        }

        public List<SkuInfoBean> getSkuInfo() {
            return skuInfo;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getShippingFee() {
            return shippingFee;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getTimelessPoint() {
            return timelessPoint;
        }

        public String getUserPay() {
            return userPay;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public static class ShopInfoBean {
            private String logo;
            private String shopName;

            public String getLogo() {
                return logo;
            }

            public String getShopName() {
                return shopName;
            }
        }

        /**
         * One line of a shop: picture, title, description, unit price and amount, each returned as
         * given.
         */
        public static class SkuInfoBean {
            private String image;
            private String title;
            private String skuDesc;
            private String price;
            private String amount;
            /**
             * The refund fields are per sku, so lines of the same shop can each show their own
             * refund state and link.
             */
            private String refundLink;
            private String refundStatusShow;

            public String getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getSkuDesc() {
                return skuDesc;
            }

            public String getPrice() {
                return price;
            }

            public String getAmount() {
                return amount;
            }

            public String getRefundLink() {
                return refundLink;
            }

            public String getRefundStatusShow() {
                return refundStatusShow;
            }
        }
    }
}
