package com.jalrodex.common.bean;

/**
 * Answer of LOGIN and REGISTER: a tip, the user with the sign, and the IM credentials under "im".
 */
public class LoginBean {
    private String tip;
    private UserBean user;
    private TencentImBean im;

    public String getTip() {
        return tip;
    }

    public UserBean getUser() {
        return user;
    }

    public TencentImBean getIm() {
        return im;
    }

    public static class UserBean {
        private String userId;
        private String sign;

        public String getUserId() {
            return userId;
        }

        public String getSign() {
            return sign;
        }
    }
}
