/*
 * Holds the IM login fields, read only through getters; App hands this object, taken from the
 * login answer, to IMManager.login.
 */
package com.jalrodex.common.bean;

/**
 * The IM service credentials of the logged-in user.
 */
public class TencentImBean {
    private int sdkAppId;
    private String accountType;
    private String identifier;
    private String appIdAt3rd;
    private String userSig;

    public int getSdkAppId() {
        return sdkAppId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAppIdAt3rd() {
        return appIdAt3rd;
    }

    public String getUserSig() {
        return userSig;
    }
}
