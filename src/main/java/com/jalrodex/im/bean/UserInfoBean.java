package com.jalrodex.im.bean;

/**
 * One user's profile as the viewer sees it (IM_FRIEND_INFO).
 */
public class UserInfoBean {
    private String userId;
    private String name;
    private String avatar;
    /** "1" male, else female. */
    private String gender;
    /** 1 friend, 2 blacklisted by the viewer, 0 neither. */
    private int relation;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }

    public int getRelation() {
        return relation;
    }
}
