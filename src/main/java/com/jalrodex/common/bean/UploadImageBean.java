/*
 * Holds one url string, read through its only getter.
 */
package com.jalrodex.common.bean;

public class UploadImageBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
