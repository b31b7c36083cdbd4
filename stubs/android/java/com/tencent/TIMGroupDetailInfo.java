// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

/**
 * Carries only owner, member count, name and notification; the SDK's class also reports group id,
 * type and creation time.
 */
public class TIMGroupDetailInfo {
    private final String groupOwner;
    private final long memberNum;
    private final String groupName;
    private final String groupNotification;

    TIMGroupDetailInfo(String groupOwner, long memberNum, String groupName, String groupNotification) {
        this.groupOwner = groupOwner;
        this.memberNum = memberNum;
        this.groupName = groupName;
        this.groupNotification = groupNotification;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNotification() {
        return groupNotification;
    }
}
