/*
 * Holds the confirm-order data for a rent order. It carries point and timeless-point limits as
 * ints, with display strings, labels and flags in PointShowBean, plus the consignee, per-shop sku
 * lines, the total price, the platform promotion and coupons, and the chosen card. Default Java
 * serialization walks every field, so each nested type implements Serializable too, and the lists
 * must be serializable lists. The consignee has a setter on every field, and cardId and cardName
 * have setters, so a caller can write a chosen address or card into the same object before it is
 * passed on.
 */
package com.jalrodex.rent.order.confirm;

import java.io.Serializable;
import java.util.List;

/**
 * Result of MALL_ORDER_CONFIRM. Serializable with all it holds, because SelectCardFragment passes it
 * in its arguments.
 */
public class RentOrderConfirmBean implements Serializable {
    /**
     * Display counterpart of the int point fields below; this class does not derive one from the
     * other.
     */
    private PointShowBean pointShow;
    /**
     * Separate flags for ordinary points and timeless points, each read through its own is-getter.
     */
    private boolean canUsePoint;
    private boolean canUseTimelessPoint;
    /**
     * These limits are ints, so a missing value reads as 0 and no fractional amount can be held
     * here.
     */
    private int pointAmountBalance;
    private int pointAmountMax;
    private int timelessPoint;
    private int timelessPointAmountMax;
    private ConsigneeInfoBean consigneeInfo;
    /**
     * Order-wide total as text; it is not summed from the per-shop totals in orderInfo.
     */
    private String totalPrice;
    /**
     * One element per shop. RentOrderItemInfoToPost mirrors its shopId and its skus' skuId,
     * amount, cartId and days for posting.
     */
    private List<OrderInfoBean> orderInfo;
    private String platformPromotionId;
    private List<PlatformCouponsBean> platformCoupons;
    /**
     * cardId has a setter and no getter in this class, while cardName has both.
     */
    private String cardId;
    private String cardName;

    public PointShowBean getPointShow() {
        return pointShow;
    }

    public boolean isCanUsePoint() {
        return canUsePoint;
    }

    public boolean isCanUseTimelessPoint() {
        return canUseTimelessPoint;
    }

    public int getPointAmountBalance() {
        return pointAmountBalance;
    }

    public int getPointAmountMax() {
        return pointAmountMax;
    }

    public int getTimelessPoint() {
        return timelessPoint;
    }

    public int getTimelessPointAmountMax() {
        return timelessPointAmountMax;
    }

    public ConsigneeInfoBean getConsigneeInfo() {
        return consigneeInfo;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public List<OrderInfoBean> getOrderInfo() {
        return orderInfo;
    }

    public String getPlatformPromotionId() {
        return platformPromotionId;
    }

    public List<PlatformCouponsBean> getPlatformCoupons() {
        return platformCoupons;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Every value a points panel shows: the four booleans, the amounts as strings and a label for
     * each amount and input, all returned as given.
     */
    public static class PointShowBean implements Serializable {
        private boolean showPoint;
        private boolean pointAmountIsInt;
        private boolean showTimelessPoint;
        private boolean timelessPointIsInt;
        private String pointAmountBalance;
        private String pointAmountMax;
        private String timelessPoint;
        private String timelessPointAmountMax;
        private String pointAmountBalanceName;
        private String pointAmountMaxName;
        private String pointAmountMaxInputName;
        private String pointAmountMaxInputTipsName;
        private String timelessPointName;
        private String timelessPointAmountMaxName;
        private String timelessPointInputName;
        private String timelessPointInputTips;

        public boolean isShowPoint() {
            return showPoint;
        }

        public boolean isPointAmountIsInt() {
            return pointAmountIsInt;
        }

        public boolean isShowTimelessPoint() {
            return showTimelessPoint;
        }

        public boolean isTimelessPointIsInt() {
            return timelessPointIsInt;
        }

        public String getPointAmountBalance() {
            return pointAmountBalance;
        }

        public String getPointAmountMax() {
            return pointAmountMax;
        }

        public String getTimelessPoint() {
            return timelessPoint;
        }

        public String getTimelessPointAmountMax() {
            return timelessPointAmountMax;
        }

        public String getPointAmountBalanceName() {
            return pointAmountBalanceName;
        }

        public String getPointAmountMaxName() {
            return pointAmountMaxName;
        }

        public String getPointAmountMaxInputName() {
            return pointAmountMaxInputName;
        }

        public String getPointAmountMaxInputTipsName() {
            return pointAmountMaxInputTipsName;
        }

        public String getTimelessPointName() {
            return timelessPointName;
        }

        public String getTimelessPointAmountMaxName() {
            return timelessPointAmountMaxName;
        }

        public String getTimelessPointInputName() {
            return timelessPointInputName;
        }

        public String getTimelessPointInputTips() {
            return timelessPointInputTips;
        }
    }

    /**
     * Each field has a setter, so a different address can overwrite this one in place. Province,
     * city and district are kept apart from the street address.
     */
    public static class ConsigneeInfoBean implements Serializable {
        private String consigneeId;
        private String name;
        private String phone;
        private String province;
        private String city;
        private String district;
        private String address;

        public String getConsigneeId() {
            return consigneeId;
        }

        public void setConsigneeId(String consigneeId) {
            this.consigneeId = consigneeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * One shop's block: the shop header, its sku lines, and that shop's shipping fee and total as
     * text.
     */
    public static class OrderInfoBean implements Serializable {
        private ShopInfoBean shopInfo;
        private List<SkuInfoBean> skuInfo;
        private String shippingFee;
        private String totalPrice;

        public ShopInfoBean getShopInfo() {
            return shopInfo;
        }

        public List<SkuInfoBean> getSkuInfo() {
            return skuInfo;
        }

        public String getShippingFee() {
            return shippingFee;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public static class ShopInfoBean implements Serializable {
            private String shopId;
            private String logo;
            private String shopName;

            public String getShopId() {
                return shopId;
            }

            public String getLogo() {
                return logo;
            }

            public String getShopName() {
                return shopName;
            }
        }

        public static class SkuInfoBean implements Serializable {
            private String skuId;
            /**
             * amount is an int while SkuToPost.amount is a String, so posting an amount of 2 means
             * calling setAmount with "2".
             */
            private int amount;
            private String cartId;
            private String days;
            /**
             * Read through isIsRenting because the field name already begins with "is"; a missing
             * value reads as false.
             */
            private boolean isRenting;
            private String image;
            private String title;
            private String skuDesc;
            private String price;
            /**
             * deposit is text beside price; neither is parsed in this class.
             */
            private String deposit;

            public String getSkuId() {
                return skuId;
            }

            public int getAmount() {
                return amount;
            }

            public String getCartId() {
                return cartId;
            }

            public String getDays() {
                return days;
            }

            public boolean isIsRenting() {
                return isRenting;
            }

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

            public String getDeposit() {
                return deposit;
            }
        }
    }

    /**
     * One coupon choice: its id and its title, both as given.
     */
    public static class PlatformCouponsBean implements Serializable {
        private String platformCouponId;
        private String title;

        public String getPlatformCouponId() {
            return platformCouponId;
        }

        public String getTitle() {
            return title;
        }
    }
}
