/*
 * Maps the comment list response into a dsr block of four ScoreBeans, each a title and a value
 * string, and a comments block holding one page of ListBean entries with the wp string and the
 * isEnd flag. The beans hold data only. The one setter, setV, lets a score value be replaced after
 * parsing.
 */
package com.jalrodex.mall.comment;

import java.util.List;

/**
 * Result of MALL_COMMENT_LIST: the score summary and one page of comments.
 */
public class CommentListBean {
    private DsrBean dsr;
    private CommentsBean comments;

    public DsrBean getDsr() {
        return dsr;
    }

    public CommentsBean getComments() {
        return comments;
    }

    public static class DsrBean {
        private ScoreBean qb;
        private ScoreBean ms;
        private ScoreBean jg;
        private ScoreBean zl;

        public ScoreBean getQb() {
            return qb;
        }

        public ScoreBean getMs() {
            return ms;
        }

        public ScoreBean getJg() {
            return jg;
        }

        public ScoreBean getZl() {
            return zl;
        }

        public static class ScoreBean {
            private String title;
            private String v;

            public String getTitle() {
                return title;
            }

            public String getV() {
                return v;
            }

            /**
             * The only setter in this file; every other value stays as parsed.
             */
            public void setV(String v) {
                this.v = v;
            }
        }
    }

    public static class CommentsBean {
        private List<ListBean> list;
        private boolean isEnd;
        private String wp;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * The getter keeps the field's own "is" prefix, which gives the doubled name isIsEnd.
         */
        public boolean isIsEnd() {
            return isEnd;
        }

        public String getWp() {
            return wp;
        }

        public static class ListBean {
            private String avatar;
            private String name;
            private String content;
            private String time;
            private String skuDesc;
            /**
             * Each comment carries its own list of image strings.
             */
            private List<String> images;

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

            public List<String> getImages() {
                return images;
            }
        }
    }
}
