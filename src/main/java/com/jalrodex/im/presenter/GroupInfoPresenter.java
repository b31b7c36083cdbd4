/*
 * Drives a group's detail screen. It loads the group's details and then its members with their
 * profiles, quits the group, and reads or changes whether the user receives the group's messages.
 * attachView and detachView tie a message listener to the view's lifetime. Group tips for the
 * remembered groupId then either close the window or reload the details. That groupId, set by
 * loadInfo and quitGroup, is the state shared between the request methods and the listener.
 */
package com.jalrodex.im.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.iView.IGroupInfoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupInfoPresenter extends BasePresenter<IGroupInfoView> implements TIMMessageListener {

    /**
     * The last group passed to loadInfo or quitGroup. onNewMessages compares incoming tips against
     * it, so no tip matches until one of those methods has run.
     */
    private String groupId;

    /**
     * The listener is registered here and removed in detachView, so incoming-message callbacks,
     * which call getView, arrive only while a view is attached.
     */
    @Override
    public void attachView(IGroupInfoView mvpView) {
        super.attachView(mvpView);
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        TIMManager.getInstance().removeMessageListener(this);
    }

    /**
     * Shows first-load progress and fetches details for this single group. On success the chain
     * continues into loadMembers, which ends the progress. onNewMessages also calls this method to
     * refresh the screen.
     */
    public void loadInfo(final String groupId) {
        this.groupId = groupId;
        showFirstProgress();
        TIMGroupManager.getInstance().getGroupDetailInfo(Arrays.asList(groupId), new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                getView().onError(i, s);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                // Members are requested only after details arrive. An empty detail list triggers
                // neither a view update nor the member load; it only ends the progress.
                if (!timGroupDetailInfos.isEmpty()) {
                    getView().onLoadInfoSuccess(timGroupDetailInfos.get(0));
                    loadMembers(groupId);
                } else {
                    hideProgress();
                }
            }
        });
    }

    /**
     * Member ids are fetched first, then getFriendsProfile supplies names and avatars. Progress is
     * hidden as soon as the member list arrives, before the profile request returns.
     */
    private void loadMembers(final String groupId) {
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                getView().onError(i, s);
            }

            @Override
            public void onSuccess(final List<TIMGroupMemberInfo> timGroupMemberInfos) {
                hideProgress();
                List<String> userIds = new ArrayList<>();
                for (TIMGroupMemberInfo member : timGroupMemberInfos) {
                    userIds.add(member.getUser());
                }
                TIMFriendshipManager.getInstance().getFriendsProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                        // The list follows the order of the returned profiles, not the member
                        // list, and each entry gets its header data via processHeader.
                        List<IMUserInfo> users = new ArrayList<>();
                        for (TIMUserProfile profile : timUserProfiles) {
                            IMUserInfo userInfo = new IMUserInfo();
                            userInfo.setUserId(profile.getIdentifier());
                            userInfo.setAvatar(profile.getFaceUrl());
                            userInfo.setName(profile.getNickName());
                            userInfo.processHeader();
                            users.add(userInfo);
                        }
                        getView().onLoadMembersSuccess(users);
                    }
                });
            }
        });
    }

    /**
     * On success the view is told to close its window, the same callback used when a tip shows the
     * user was kicked or has quit.
     */
    public void quitGroup(final String groupId) {
        showProgress();
        this.groupId = groupId;
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                hideProgress();
                getView().onError(i, s);
            }

            @Override
            public void onSuccess() {
                hideProgress();
                getView().onNeedToQuitWindow();
            }
        });
    }

    /**
     * Reports true for both NotReceive and ReceiveNotNotify, so the view's switch shows muted
     * whenever the group's messages do not notify.
     */
    public void getRecvOpt(final String groupId) {
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo timGroupSelfInfo) {
                getView().onGetRecvOpt(timGroupSelfInfo.getRecvOpt().equals(TIMGroupReceiveMessageOpt.NotReceive) || timGroupSelfInfo.getRecvOpt().equals(TIMGroupReceiveMessageOpt.ReceiveNotNotify));
            }
        });
    }

    /**
     * A selected switch maps to NotReceive and an unselected one to ReceiveAndNotify;
     * ReceiveNotNotify is never written here. So a group in ReceiveNotNotify that is saved again
     * as selected becomes NotReceive. Success only hides the progress and sends no view callback.
     */
    public void setRecvOpt(final String groupId, boolean selected) {
        showProgress();
        TIMGroupManager.getInstance().modifyReceiveMessageOpt(
                groupId,
                selected ? TIMGroupReceiveMessageOpt.NotReceive : TIMGroupReceiveMessageOpt.ReceiveAndNotify,
                new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        hideProgress();
                        getView().onError(i, s);
                    }

                    @Override
                    public void onSuccess() {
                        hideProgress();
                    }
                });
    }

    /**
     * Scans every element of every message for a group tip about the current group. Kick or Quit
     * of the user closes the window; another member's Kick or Quit, or a group or member info
     * change, reloads the details and members, while Join and admin tips reload nothing. The method
     * returns at the first matching tip, so the rest of the batch is not examined, and it returns
     * false in every case.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            for (int i = 0; i < message.getElementCount(); i++) {
                if (message.getElement(i).getType().equals(TIMElemType.GroupTips)) {
                    // The cast holds because the element's type was just checked to be GroupTips.
                    TIMGroupTipsElem elem = (TIMGroupTipsElem) message.getElement(i);
                    if (elem.getGroupId().equals(groupId)) {
                        TIMGroupTipsType type = elem.getTipsType();
                        boolean left = type.equals(TIMGroupTipsType.Kick) || type.equals(TIMGroupTipsType.Quit);
                        // A Kick or Quit tip that lists the current user id means this user is out
                        // of the group, so the window closes instead of reloading.
                        if (left && elem.getUserList().contains(IMManager.getId())) {
                            getView().onNeedToQuitWindow();
                        } else if (left || type.equals(TIMGroupTipsType.ModifyGroupInfo) || type.equals(TIMGroupTipsType.ModifyMemberInfo)) {
                            // The reload goes through loadInfo, which shows progress again and
                            // fetches both the details and the members.
                            loadInfo(groupId);
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
