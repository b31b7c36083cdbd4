/*
 * Loads a group's members with their profiles for a member list, and removes chosen members from
 * the group. Loading is chained: getGroupMembers supplies the ids, and getFriendsProfile turns
 * them into IMUserInfo entries with a name, an avatar and header data. Both operations show
 * progress, hide it when the final callback returns and report errors through the view.
 */
package com.jalrodex.im.presenter;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.iView.IGroupMembersView;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersPresenter extends BasePresenter<IGroupMembersView> {


    public void loadMembers(String groupId) {
        showFirstProgress();
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                // When the member request fails the profile step never runs, so progress must be
                // hidden here.
                getView().onError(i, s);
                hideProgress();
            }

            // The load takes two steps: member ids first, then their profiles for names and
            // avatars. Progress stays visible until the profiles arrive or fail.
            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                List<String> userIds = new ArrayList<>();
                for (TIMGroupMemberInfo member : timGroupMemberInfos) {
                    userIds.add(member.getUser());
                }
                TIMFriendshipManager.getInstance().getFriendsProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int i, String s) {
                        hideProgress();
                        getView().onError(i, s);
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                        hideProgress();
                        // Entries follow the order of the returned profiles. Each takes its id,
                        // avatar and nickname from a profile and gets its header data from
                        // processHeader.
                        List<IMUserInfo> users = new ArrayList<>();
                        for (TIMUserProfile profile : timUserProfiles) {
                            IMUserInfo userInfo = new IMUserInfo();
                            userInfo.setUserId(profile.getIdentifier());
                            userInfo.setAvatar(profile.getFaceUrl());
                            userInfo.setName(profile.getNickName());
                            userInfo.processHeader();
                            users.add(userInfo);
                        }
                        getView().onLoadSuccess(users, true);
                    }
                });
            }
        });
    }

    /**
     * Sends only the user ids of the given members, in a single deleteGroupMember request. An
     * empty list still sends a request, with no ids.
     */
    public void deleteMembers(String groupId, List<IMUserInfo> members) {
        showProgress();
        List<String> ids = new ArrayList<>();
        for (IMUserInfo userInfo : members) {
            ids.add(userInfo.getUserId());
        }
        TIMGroupManager.getInstance().deleteGroupMember(
                groupId,
                ids,
                new TIMValueCallBack<List<TIMGroupMemberResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        hideProgress();
                        getView().onError(i, s);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                        // The per-member results are not inspected, so success means only that the
                        // request as a whole returned.
                        hideProgress();
                        getView().onDeleteSuccess();
                    }
                });
    }

}
