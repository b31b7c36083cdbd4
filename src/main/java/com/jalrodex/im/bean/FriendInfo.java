/*
 * Adds one boolean flag to the shared IMUserInfo fields; the flag is stored and returned
 * unchanged.
 */
package com.jalrodex.im.bean;

/**
 * Describe:好友信息：附加是否需要验证标记
 */

public class FriendInfo extends IMUserInfo {

    private boolean needVerify;

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }

    public boolean isNeedVerify() {
        return needVerify;
    }
}
