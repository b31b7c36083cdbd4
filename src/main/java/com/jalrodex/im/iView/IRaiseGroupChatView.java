/*
 * Group chat member picker: loads IMUserInfo lists and reports a created group's id or added
 * members.
 */
package com.jalrodex.im.iView;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.List;

public interface IRaiseGroupChatView extends BaseMvpView<List<IMUserInfo>> {
    void onCreateGroupSuccess(String groupId);

    void onAddMemberSuccess();
}
