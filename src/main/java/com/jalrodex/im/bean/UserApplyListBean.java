/*
 * Response holder for one page of IM_USER_APPLY_LIST: a list of requests, the isEnd flag and a wp
 * string. Of an entry's fields only status has a setter, so status is the one thing callers can
 * change.
 */
package com.jalrodex.im.bean;

import java.util.List;

/**
 * A page of friend requests (IM_USER_APPLY_LIST).
 */
public class UserApplyListBean {
    /**
     * True when this page is the last one.
     */
    private boolean isEnd;
    private String wp;
    private List<ListBean> list;

    public boolean isIsEnd() {
        return isEnd;
    }

    public String getWp() {
        return wp;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String applyId;
        private String userId;
        private String name;
        private String avatar;
        private String remark;
        /** 1 waiting, 2 accepted. */
        private int status;

        public String getApplyId() {
            return applyId;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The only setter, so a request's status can be updated after the page has loaded.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
