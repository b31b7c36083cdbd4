/*
 * Keeps the logged-in user's id and sign in static fields, backed by preferences, and keeps
 * HttpConnection's sign matching them. init reloads both from storage and should run before the
 * getters are relied on. setUserInfo updates memory, storage and the connection together.
 */
package com.jalrodex.login;

import com.jalrodex.common.network.HttpConnection;
import com.jalrodex.common.util.Preferences;

public class UserConfig {
    private static String userId;
    private static String sign;

    public static void init() {
        userId = Preferences.getString("key_user_id");
        sign = Preferences.getString("key_user_sign");
        HttpConnection.getInstance().setSign(sign);
    }

    public static String getUserId() {
        return userId;
    }

    public static String getSign() {
        return sign;
    }

    public static void setUserInfo(String userId, String sign) {
        UserConfig.userId = userId;
        UserConfig.sign = sign;
        Preferences.putString("key_user_id", userId);
        Preferences.putString("key_user_sign", sign);
        HttpConnection.getInstance().setSign(sign);
    }
}
