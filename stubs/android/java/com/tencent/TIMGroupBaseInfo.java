// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

public class TIMGroupBaseInfo {
    private final String groupId;
    private final String groupName;

    TIMGroupBaseInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** No call sets a group face, so it is always empty, as for a group in the service without one. */
    public String getFaceUrl() {
        return "";
    }
}
