/*
 * Response body of the friend-info list request; IMDataCenter.getUserInfos walks this list and
 * caches each entry.
 */
package com.jalrodex.im.bean;

import java.io.Serializable;
import java.util.List;

public class FriendInfosBean implements Serializable{

    private List<IMUserInfo> friendInfos;

    public List<IMUserInfo> getFriendInfos() {
        return friendInfos;
    }

    public void setFriendInfos(List<IMUserInfo> friendInfos) {
        this.friendInfos = friendInfos;
    }
}
