/*
 * Plain mutable holder of the user's avatar, nickname, account and gender, all strings with a
 * getter and setter each. Nothing is validated, so each field keeps whatever text was last
 * assigned.
 */
package com.jalrodex.setting;

public class MineBean {

    private String avatar;
    private String nickName;
    private String account;
    private String gender;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
