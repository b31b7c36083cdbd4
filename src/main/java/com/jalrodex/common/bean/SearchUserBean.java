/*
 * Holds the answer to a user search: a list of users, each with an id, a name and an avatar, all
 * read only through getters.
 */
package com.jalrodex.common.bean;

import java.util.List;

public class SearchUserBean {
    private List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    public static class UsersBean {
        private String userId;
        private String userName;
        private String avatar;

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
