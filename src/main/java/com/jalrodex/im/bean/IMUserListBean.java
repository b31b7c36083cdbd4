package com.jalrodex.im.bean;

import java.util.List;

/**
 * A list of users (friends, black list).
 */
public class IMUserListBean {
    private List<IMUserInfo> list;

    public List<IMUserInfo> getList() {
        return list;
    }
}
