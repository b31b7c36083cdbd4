// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupId;
    private final String opUser;
    private final List<String> userList;
    private final List<TIMGroupTipsElemGroupInfo> groupInfoList;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String opUser, List<String> userList,
                     List<TIMGroupTipsElemGroupInfo> groupInfoList) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.opUser = opUser;
        this.userList = userList;
        this.groupInfoList = groupInfoList;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public List<TIMGroupTipsElemGroupInfo> getGroupInfoList() {
        return groupInfoList;
    }
}
