/*
 * Response holder for IM_FRIEND_MIXED_INFO; each entry gives a user or group id with its display
 * name and avatar.
 */
package com.jalrodex.im.bean;

import java.util.List;

/**
 * Names and avatars of users and groups (IM_FRIEND_MIXED_INFO).
 */
public class MixedInfoBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String userId;
        private String name;
        private String avatar;
        /**
         * Tells whether userId holds a group id or a user id.
         */
        private boolean isGroup;

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean isGroup() {
            return isGroup;
        }
    }
}
