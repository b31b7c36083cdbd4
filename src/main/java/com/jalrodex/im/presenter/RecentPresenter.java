/*
 * Builds the recent-conversations list for IRecentView in three stages. Conversations are first
 * collected synchronously from TIMManager. getRecentMessage then walks them one at a time,
 * starting each fetch only from inside the previous callback, and appends a RecentBean per usable
 * conversation to one shared output list. Once the walk passes the end, a single network request
 * fills in names and avatars, and the list is sorted newest first and handed to the view. The
 * progress shown by loadRecents is hidden only at that last step.
 */
package com.jalrodex.im.presenter;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMValueCallBack;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.common.util.Logger;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.MixedInfoBean;
import com.jalrodex.im.bean.RecentBean;
import com.jalrodex.im.iView.IRecentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RecentPresenter extends BasePresenter<IRecentView> {

    /**
     * Each call starts a fresh walk with new lists. System conversations and the im_administrator
     * peer are dropped here, so they never reach the list.
     */
    public void loadRecents() {
        showFirstProgress();
        final List<TIMConversation> conversations = new ArrayList<>();
        final List<RecentBean> output = new ArrayList<>();
        long conversation_num = TIMManager.getInstance().getConversationCount();
        for (long i = 0; i < conversation_num; i++) {
            TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
            if (conversation.getType() == TIMConversationType.System) {
                continue;
            }
            if ("im_administrator".equals(conversation.getPeer())) {
                continue;
            }
            conversations.add(conversation);
        }
        getRecentMessage(conversations, 0, output);
    }

    /**
     * Recursive step: index is the conversation to fetch next, and output accumulates results
     * across callbacks. With no conversations at all, the first call (index 0, size 0) goes
     * straight to the network stage with an empty list.
     */
    private void getRecentMessage(final List<TIMConversation> conversations, final int index,
                                  final List<RecentBean> output) {
        if (index >= conversations.size()) {
            final List<HashMap<String, Object>> identifiers = new ArrayList<>();
            for (RecentBean recentBean : output) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("userId", recentBean.getUserId());
                item.put("isGroup", recentBean.getIsGroupMsg());
                identifiers.add(item);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("list", new Gson().toJson(identifiers));
            networkRequest.get(UrlName.IM_FRIEND_MIXED_INFO, params, true, new NetworkCallback<MixedInfoBean>() {
                @Override
                protected void onSuccess(MixedInfoBean result) {
                    // A bean takes name and avatar from the first entry that matches both userId
                    // and group flag, so a user and a group with the same id stay apart. Unmatched
                    // beans keep whatever name they already had.
                    for (RecentBean recentBean : output) {
                        for (MixedInfoBean.ListBean listBean : result.getList()) {
                            if (recentBean.getUserId().equals(listBean.getUserId()) && recentBean.getIsGroupMsg() == listBean.isGroup()) {
                                recentBean.setName(listBean.getName());
                                recentBean.setAvatar(listBean.getAvatar());
                                break;
                            }
                        }
                    }
                    Collections.sort(output, new Comparator<RecentBean>() {
                        @Override
                        public int compare(RecentBean lhs, RecentBean rhs) {
                            // Sorts by descending timestamp: for timestamps 200 and 100, comparing
                            // the 100 bean with the 200 bean gives 200 - 100 = 100, which is
                            // positive, so the 200 bean sorts first.
                            return (int) (rhs.getMessage().timestamp() - lhs.getMessage().timestamp());
                        }
                    });
                    hideProgress();
                    getView().onLoadSuccess(output, true);
                }

                @Override
                protected void onFail(int code, String message) {
                    // On failure the list is still sorted and delivered, only without server names
                    // or avatars; group beans keep the name set in processGroupMsg.
                    Collections.sort(output, new Comparator<RecentBean>() {
                        @Override
                        public int compare(RecentBean lhs, RecentBean rhs) {
                            return (int) (rhs.getMessage().timestamp() - lhs.getMessage().timestamp());
                        }
                    });
                    hideProgress();
                    getView().onLoadSuccess(output, true);
                }
            });
        } else {
            final TIMConversation conversation = conversations.get(index);
            // Asks for up to 5 messages. The next conversation is requested only inside this
            // callback, so fetches run strictly in sequence.
            conversation.getMessage(5, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    Logger.e("get msgs failed");
                    getView().onError(i, s);
                    // Codes 6013 and 6014 start a fresh login attempt. The walk continues either
                    // way, so one failing conversation does not stall the list.
                    if (i == 6014 || i == 6013) {
                        IMManager.autoLogin();
                    }
                    getRecentMessage(conversations, index + 1, output);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    TIMMessage msg0 = null;
                    // Takes the first returned message whose status is not HasDeleted. If the list
                    // is empty or all of its messages are deleted, the conversation is left out;
                    // types other than Group and C2C are left out too.
                    for (TIMMessage msg : timMessages) {
                        if (msg.status() != TIMMessageStatus.HasDeleted) {
                            msg0 = msg;
                            break;
                        }
                    }
                    if (msg0 != null) {
                        if (conversation.getType() == TIMConversationType.Group) {
                            output.add(processGroupMsg(msg0));
                        } else if (conversation.getType() == TIMConversationType.C2C) {
                            output.add(processC2CMsg(msg0));
                        }
                    }
                    getRecentMessage(conversations, index + 1, output);
                }
            });
        }
    }

    /**
     * The group name comes from IMDataCenter, so groups have a title even if the later lookup
     * fails. The unread count is read from the message's conversation.
     */
    private RecentBean processGroupMsg(TIMMessage msg) {
        TIMConversation conversation = msg.getConversation();
        String id = conversation.getPeer();
        RecentBean entity = new RecentBean();
        entity.setMessage(msg);
        entity.setUserId(id);
        entity.setIsGroupMsg(true);
        String nickname = IMDataCenter.getInstance().getGroupDisplayName(id);
        entity.setName(nickname);
        long count = conversation.getUnreadMessageNum();
        entity.setCount(count);
        return entity;
    }

    /**
     * Works like processGroupMsg but sets the group flag to false and sets no name; C2C titles
     * come only from the mixed-info lookup.
     */
    private RecentBean processC2CMsg(TIMMessage msg) {
        TIMConversation conversation = msg.getConversation();
        String id = conversation.getPeer();
        RecentBean entity = new RecentBean();
        entity.setMessage(msg);
        entity.setUserId(id);
        entity.setIsGroupMsg(false);
        long count = conversation.getUnreadMessageNum();
        entity.setCount(count);
        return entity;
    }

}
