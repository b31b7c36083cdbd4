package com.jalrodex.common.network;

/**
 * Endpoint addresses: the server's base URL (a setting) + "/api/" + the UrlName's name.
 */
public class Urls {
    private static volatile String baseUrl = "http://127.0.0.1:8080";

    public static String getUrl(UrlName name) {
        return name == null ? null : baseUrl + "/api/" + name.name();
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
