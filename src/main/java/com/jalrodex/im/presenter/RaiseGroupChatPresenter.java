/*
 * Supports picking friends to start a group chat or to add to an existing group. loadFriends reads
 * the friend list from the IM service, fills in display names and header data, and sorts the
 * entries by initial. createGroup and addMembers both first fetch the current user's info from
 * IMDataCenter, then send the chosen ids to the group manager. createGroup also builds the group
 * name from the current user's and the members' display names.
 */
package com.jalrodex.im.presenter;

import android.text.TextUtils;

import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.iView.IRaiseGroupChatView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RaiseGroupChatPresenter extends BasePresenter<IRaiseGroupChatView> {

    public void loadFriends() {
        showFirstProgress();
        // Created before the request, so the same empty list can be delivered when the service
        // returns null.
        final List<IMUserInfo> list = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String s) {
                hideProgress();
                getView().onError(code, s);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                hideProgress();
                if (timUserProfiles == null) {
                    getView().onLoadSuccess(list, true);
                    return;
                }
                for (TIMUserProfile item : timUserProfiles) {
                    IMUserInfo info = new IMUserInfo();
                    info.setAvatar(item.getFaceUrl());
                    // A friend without a nickname is shown by identifier, so every row has a name
                    // to display.
                    info.setName(TextUtils.isEmpty(item.getNickName()) ? item.getIdentifier() : item.getNickName());
                    info.setUserId(item.getIdentifier());
                    info.processHeader();
                    list.add(info);
                }
                // Collections.sort is stable, so entries with equal initials keep the order the
                // service returned.
                Collections.sort(list, new Comparator<IMUserInfo>() {
                    @Override
                    public int compare(IMUserInfo lhs, IMUserInfo rhs) {
                        return lhs.getInitial().compareTo(rhs.getInitial());
                    }
                });
                getView().onLoadSuccess(list, true);
            }
        });
    }

    public void createGroup(final List<IMUserInfo> list) {
        showProgress();
        // The current user's info is fetched first because that display name opens the group name.
        // The group request is sent only from inside this callback.
        IMDataCenter.getInstance().getUserInfos(IMManager.getId(), new IMDataCenter.OnFetchUserInfos() {
            @Override
            public void onFetched(HashMap<String, IMUserInfo> userInfos) {
                IMUserInfo userInfo = userInfos.get(IMManager.getId());
                // If the current user's info is missing, the name starts with the separator alone.
                StringBuffer groupName = new StringBuffer(userInfo == null ? "" : userInfo.getDisplayUserName());
                final List<String> ids = new ArrayList<>();
                for (IMUserInfo item : list) {
                    ids.add(item.getUserId());
                    // The separator is a full-width comma. For example, own name Li with members
                    // Wang and Zhao gives Li，Wang，Zhao, which is 12 characters.
                    groupName.append("，");
                    groupName.append(item.getDisplayUserName());
                }
                // "Private" is the group type. The name is cut to its first 20 characters, so the
                // 12-character example is kept whole while a longer run of names loses its tail.
                // On success s is passed to the view's create-success callback.
                TIMGroupManager.getInstance().createGroup("Private", ids, groupName.toString().substring(0, Math.min(20, groupName.length())), new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        hideProgress();
                        getView().onError(code, desc);
                    }

                    @Override
                    public void onSuccess(String s) {
                        hideProgress();
                        getView().onCreateGroupSuccess(s);
                    }
                });
            }
        });
    }

    /**
     * The given list is read later, inside the fetch callback, so changes to it before that
     * callback runs affect which ids are invited.
     */
    public void addMembers(final String groupId, final List<IMUserInfo> list) {
        showProgress();
        IMDataCenter.getInstance().getUserInfos(IMManager.getId(), new IMDataCenter.OnFetchUserInfos() {
            @Override
            public void onFetched(HashMap<String, IMUserInfo> userInfos) {
                IMUserInfo userInfo = userInfos.get(IMManager.getId());
                StringBuffer groupName = new StringBuffer(userInfo == null ? "" : userInfo.getDisplayUserName());
                final List<String> ids = new ArrayList<>();
                for (IMUserInfo item : list) {
                    ids.add(item.getUserId());
                    groupName.append("，");
                    groupName.append(item.getDisplayUserName());
                }
                TIMGroupManager.getInstance().inviteGroupMember(groupId, ids, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
                    @Override
                    public void onError(int i, String s) {
                        hideProgress();
                        getView().onError(i, s);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                        // The per-member results are not inspected; the view learns only that the
                        // invite call as a whole succeeded.
                        hideProgress();
                        getView().onAddMemberSuccess();
                    }
                });
            }
        });
    }
}
