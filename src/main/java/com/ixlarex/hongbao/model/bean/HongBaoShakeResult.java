/*
 * Data holder for a shake result: a login flag and a money string, each read and written through a
 * plain getter and setter pair.
 */
package com.ixlarex.hongbao.model.bean;

public class HongBaoShakeResult {

    private boolean isLogin;  //是否登录
    private String money;     //获取金额

    public boolean isIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
