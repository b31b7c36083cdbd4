/*
 * Maps the item detail response into three parts: the item itself, a short comment summary and the
 * shop card. ItemInfoBean and every type nested in it implement Serializable, so the item info can
 * go into an Intent or Bundle as long as the parsed lists and map are serializable as well; the
 * comment and shop parts are not Serializable. The sku part pairs a list of properties, each with
 * keyed values, with a map from value combinations to stock entries. setFav is the only setter, so
 * the follow flag can be flipped locally after a change.
 */
package com.jalrodex.mall.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Result of MALL_ITEM: the item, its comment summary and its shop.
 */
public class ItemBean {
    private ItemInfoBean itemInfo;
    private CommentInfoBean commentInfo;
    private ShopInfoBean shopInfo;

    public ItemInfoBean getItemInfo() {
        return itemInfo;
    }

    public CommentInfoBean getCommentInfo() {
        return commentInfo;
    }

    public ShopInfoBean getShopInfo() {
        return shopInfo;
    }

    /**
     * Every nested type must stay Serializable; adding a field of a type that isn't would make
     * writing the item fail with NotSerializableException.
     */
    public static class ItemInfoBean implements Serializable {
        private String title;
        private String desc;
        private String price;
        private String discountInfo;
        private String sales;
        private int status;
        private boolean isFav;
        private CoverImageBean coverImage;
        private List<DetailContentBean> detailContent;
        private SkuInfo skuInfo;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrice() {
            return price;
        }

        public String getDiscountInfo() {
            return discountInfo;
        }

        public String getSales() {
            return sales;
        }

        public int getStatus() {
            return status;
        }

        /** The follow flag: read here as isIsFav, in the presenter as isFav. */
        public boolean isIsFav() {
            return isFav;
        }

        /**
         * Same field as isIsFav, so setFav changes what both of them return.
         */
        public boolean isFav() {
            return isFav;
        }

        /**
         * Changes only the local flag.
         */
        public void setFav(boolean isFav) {
            this.isFav = isFav;
        }

        public CoverImageBean getCoverImage() {
            return coverImage;
        }

        public List<DetailContentBean> getDetailContent() {
            return detailContent;
        }

        public SkuInfo getSkuInfo() {
            return skuInfo;
        }

        public static class CoverImageBean implements Serializable {
            private double ar;
            /**
             * The cover image strings, alongside the ratio ar.
             */
            private List<String> src;

            public double getAr() {
                return ar;
            }

            public List<String> getSrc() {
                return src;
            }
        }

        /** A detail block: type "image" (image, ar) or "text" (text). */
        public static class DetailContentBean implements Serializable {
            private String type;
            private String text;
            private String image;
            private double ar;

            public String getType() {
                return type;
            }

            public String getText() {
                return text;
            }

            public String getImage() {
                return image;
            }

            public double getAr() {
                return ar;
            }
        }

        /** Properties and the stock of each combination, keyed by the value keys joined by "-". */
        public static class SkuInfo implements Serializable {
            private List<PropertiesBean> properties;
            /**
             * Example: with two properties whose chosen values have k "12" and "34", the stock
             * entry is stockInfo.get("12-34"); a combination missing from the map gives null.
             */
            private Map<String, StockInfoBean> stockInfo;

            public List<PropertiesBean> getProperties() {
                return properties;
            }

            public Map<String, StockInfoBean> getStockInfo() {
                return stockInfo;
            }

            public static class PropertiesBean implements Serializable {
                private String propertyName;
                private List<PropertyValueListBean> propertyValueList;

                public String getPropertyName() {
                    return propertyName;
                }

                public List<PropertyValueListBean> getPropertyValueList() {
                    return propertyValueList;
                }

                public static class PropertyValueListBean implements Serializable {
                    /**
                     * k is the part that goes into the stockInfo keys; v is the value's text.
                     */
                    private String k;
                    private String v;

                    public String getK() {
                        return k;
                    }

                    public String getV() {
                        return v;
                    }
                }
            }

            public static class StockInfoBean implements Serializable {
                private String skuId;
                private String image;
                private String price;
                /**
                 * The stock count of this one combination; the price and image above are also per
                 * combination.
                 */
                private int quantity;

                public String getSkuId() {
                    return skuId;
                }

                public String getImage() {
                    return image;
                }

                public String getPrice() {
                    return price;
                }

                public int getQuantity() {
                    return quantity;
                }
            }
        }
    }

    public static class CommentInfoBean {
        /**
         * Kept as a string, not a number.
         */
        private String cmtCount;
        private String link;
        private List<CommentBean> comments;

        public String getCmtCount() {
            return cmtCount;
        }

        public String getLink() {
            return link;
        }

        public List<CommentBean> getComments() {
            return comments;
        }

        public static class CommentBean {
            private String avatar;
            private String name;
            private String content;
            private String time;
            private String skuDesc;
            /**
             * Typed ArrayList rather than List, the type that Bundle.putStringArrayList takes, so
             * it can be passed without copying.
             */
            private ArrayList<String> images;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }

            public String getTime() {
                return time;
            }

            public String getSkuDesc() {
                return skuDesc;
            }

            public ArrayList<String> getImages() {
                return images;
            }
        }
    }

    public static class ShopInfoBean {
        private String link;
        private String logo;
        private String shopName;
        private String sales;
        /**
         * Like sales, a string as the server sends it.
         */
        private String favCount;
        private DsrBean dsr;

        public String getLink() {
            return link;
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

        public DsrBean getDsr() {
            return dsr;
        }

        /** Description (ms), price (jg) and quality (zl) scores. */
        public static class DsrBean {
            private ScoreBean ms;
            private ScoreBean jg;
            private ScoreBean zl;

            public ScoreBean getMs() {
                return ms;
            }

            public ScoreBean getJg() {
                return jg;
            }

            public ScoreBean getZl() {
                return zl;
            }

            /**
             * A separate class from CommentListBean's ScoreBean: it has v and d and no title.
             */
            public static class ScoreBean {
                private String v;
                private String d;

                public String getV() {
                    return v;
                }

                public String getD() {
                    return d;
                }
            }
        }
    }
}
