/*
 * Data holder for a single themeDesc string with a plain getter and setter.
 */
package com.ixlarex.hongbao.model.bean;

public class HongBaoThemeResult {

    private String themeDesc;

    public String getThemeDesc() {
        return themeDesc;
    }

    public void setThemeDesc(String themeDesc) {
        this.themeDesc = themeDesc;
    }
}
