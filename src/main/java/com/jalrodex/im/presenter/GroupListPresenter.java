/*
 * Fetches the groups the current user belongs to and converts each one into a GroupInfo for the
 * list view. First-load progress is shown until the request returns.
 */
package com.jalrodex.im.presenter;

import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.bean.GroupInfo;
import com.jalrodex.im.iView.IGroupListView;

import java.util.ArrayList;
import java.util.List;

public class GroupListPresenter extends BasePresenter<IGroupListView> {

    public void loadGroupList() {
        showFirstProgress();
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                getView().onError(i, s);
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                hideProgress();
                List<GroupInfo> groups = new ArrayList<>();
                for (TIMGroupBaseInfo info : timGroupBaseInfos) {
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setId(info.getGroupId());
                    // The group's name goes into GroupInfo's nickname field, and its face URL into
                    // the avatar field.
                    groupInfo.setNickname(info.getGroupName());
                    groupInfo.setAvatar(info.getFaceUrl());
                    groups.add(groupInfo);
                }
                // The whole list arrives in one response, so it is always delivered with true and
                // never appended.
                getView().onLoadSuccess(groups, true);
            }
        });
    }
}
