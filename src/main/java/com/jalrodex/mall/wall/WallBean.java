/*
 * Holds a wall page: a title, sub-categories and one page of items with isEnd and wp.
 * CategoryHeaderAdapter reads each category's title, image and link. Each item carries its picture
 * as a nested ImageBean with src, w and h, unlike the shop goods, whose image is a single string.
 * No value is parsed or checked; every getter returns its field as received.
 */
package com.jalrodex.mall.wall;

import java.util.List;

/**
 * Result of MALL_WALL and MALL_WALL_MORE: title, sub-categories and one page of items.
 */
public class WallBean {
    private String title;
    /**
     * Null when the source sends no categories; CategoryHeaderAdapter.addAll would throw if handed
     * that null.
     */
    private List<CategoriesBean> categories;
    private ItemsBean items;

    public String getTitle() {
        return title;
    }

    public List<CategoriesBean> getCategories() {
        return categories;
    }

    public ItemsBean getItems() {
        return items;
    }

    /**
     * One sub-category cell: icon, name and the link to its wall.
     */
    public static class CategoriesBean {
        private String title;
        private String image;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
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

        public static class ListBean {
            private ImageBean image;
            private String title;
            private String price;
            /**
             * shopType is kept as text and not interpreted in this class.
             */
            private String shopType;
            private String link;

            public ImageBean getImage() {
                return image;
            }

            public String getTitle() {
                return title;
            }

            public String getPrice() {
                return price;
            }

            public String getShopType() {
                return shopType;
            }

            public String getLink() {
                return link;
            }

            public static class ImageBean {
                private String src;
                /**
                 * w and h are primitive ints, so they read 0 when the source omits them; any ratio
                 * built from them needs a nonzero divisor.
                 */
                private int w;
                private int h;

                public String getSrc() {
                    return src;
                }

                public int getW() {
                    return w;
                }

                public int getH() {
                    return h;
                }
            }
        }
    }
}
