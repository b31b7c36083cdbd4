/*
 * Keeps an in-memory cache of user profiles, contact ids and group info for the IM screens. It
 * fills these caches from a backend request and from the TIM friendship and group managers. It
 * announces changes through EventBus: ContactChangeEvent when the contact set changes and
 * UserInfoCacheUpdateEvent when the group map changes. The message listener at the end ties
 * incoming friend and group notices to these refresh methods, so the caches follow server-side
 * changes. Callers reach everything through the eagerly created singleton.
 */
package com.jalrodex.im.bean;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMSNSChangeInfo;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.jalrodex.common.application.BaseApplication;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.NetworkRequest;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.im.eventBus.ContactChangeEvent;
import com.jalrodex.im.eventBus.NewMessageEvent;
import com.jalrodex.im.eventBus.UserInfoCacheUpdateEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IMDataCenter {
    private static IMDataCenter instance = new IMDataCenter();

    private HashMap<String, IMUserInfo> userInfos = new HashMap<>();
    private HashSet<String> contactsList = new HashSet<>();
    private Map<String, GroupInfo> groupID2Info = new HashMap<>();
    private NetworkRequest networkRequest = new NetworkRequest();
    /**
     * Created when the class is first loaded, so it posts to the looper of the thread that first
     * touches IMDataCenter.
     */
    private Handler handler = new Handler();

    /**
     * Empties all three caches without posting any event, so screens keep showing stale data until
     * they next read or refresh.
     */
    public void ClearData() {
        userInfos.clear();
        contactsList.clear();
        groupID2Info.clear();
    }

    private IMDataCenter() {
    }

    public static IMDataCenter getInstance() {
        if (instance == null) {
            instance = new IMDataCenter();
        }
        return instance;
    }

    /**
     * Reads the cache only; returns null for users not yet fetched by getUserInfos.
     */
    public IMUserInfo getUserInfo(String identifier) {
        return userInfos.get(identifier);
    }

    public void getUserInfos(String identifier, OnFetchUserInfos listener) {
        getUserInfos(new String[]{identifier}, listener);
    }

    public void getUserInfos(String[] identifiers, OnFetchUserInfos listener) {
        getUserInfos(Arrays.asList(identifiers), listener);
    }

    /**
     * Splits the ids into cache hits and misses. When every id is cached, or the list is empty,
     * the listener runs at once on the calling thread. Otherwise a single request asks for all
     * misses. Example: ids [a, b] with only a cached sends friends=["b"]. On success the listener
     * gets {a, b} and b is cached. On failure the listener still gets {a}. So the listener is
     * always called once, and its map may lack ids the server did not return.
     */
    public void getUserInfos(List<String> identifiers, final OnFetchUserInfos listener) {
        final HashMap<String, IMUserInfo> output = new HashMap<>();
        List<String> notFounds = new ArrayList<>();
        for (String identifer : identifiers) {
            IMUserInfo info = userInfos.get(identifer);
            if (info == null) {
                notFounds.add(identifer);
            } else {
                output.put(identifer, info);
            }
        }
        if (notFounds.isEmpty()) {
            listener.onFetched(output);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("friends", new Gson().toJson(notFounds));
            networkRequest.get(UrlName.IM_FRIEND_INFO_LIST, params, false, new NetworkCallback<FriendInfosBean>() {

                @Override
                protected void onSuccess(FriendInfosBean result) {
                    if (result != null && result.getFriendInfos() != null) {
                        for (IMUserInfo userInfo : result.getFriendInfos()) {
                            // The returned userId is the key, both for the cache and the output.
                            userInfos.put(userInfo.getUserId(), userInfo);
                            output.put(userInfo.getUserId(), userInfo);
                        }
                    }
                    listener.onFetched(output);
                }

                @Override
                protected void onFail(int code, String message) {
                    listener.onFetched(output);
                }

            });
        }
    }

    public void getContactUsers(final OnFetchUserInfos listener) {
        // Copies the contact set into a list, so the request works on a snapshot of the ids.
        getUserInfos(new ArrayList<>(contactsList), listener);
    }

    /**
     * Returns the live map, so writes by callers change the cache directly and post no event.
     */
    public Map<String, GroupInfo> getGroupID2Info() {
        return groupID2Info;
    }

    public String getGroupDisplayName(String id) {
        GroupInfo groupInfo = groupID2Info.get(id);
        // Falls back to the raw group id when the group has not been loaded.
        return groupInfo != null ? groupInfo.getNickname() : id;
    }

    /**
     * Returns the live set. Changes made through it post no ContactChangeEvent.
     */
    public HashSet<String> getContactsList() {
        return contactsList;
    }

    public void addContactUser(String identifier) {
        contactsList.add(identifier);
        // Posted even when the id was already present and the set did not change.
        EventBus.getDefault().post(new ContactChangeEvent());
    }

    public void removeContactUser(String identifier) {
        contactsList.remove(identifier);
        EventBus.getDefault().post(new ContactChangeEvent());
    }

    public void updateContactList() {
        // Removing first keeps at most one queued run. It also cancels a pending five-second
        // retry, so an explicit refresh starts right away.
        handler.removeCallbacks(updateContactRunnable);
        handler.post(updateContactRunnable);
    }

    private Runnable updateContactRunnable = new Runnable() {
        @Override
        public void run() {
            TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int code, String message) {
                    // Retries every 5000 ms for as long as the friend-list call keeps failing. A
                    // later updateContactList replaces the pending retry.
                    handler.removeCallbacks(updateContactRunnable);
                    handler.postDelayed(updateContactRunnable, 5000);
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    // The fetched friend list replaces the set as a whole, so ids no longer on the
                    // server drop out.
                    contactsList.clear();
                    for (TIMUserProfile profile : timUserProfiles) {
                        contactsList.add(profile.getIdentifier());
                    }
                    EventBus.getDefault().post(new ContactChangeEvent());
                }
            });
        }
    };

    /**
     * Failures are ignored, which leaves the previous group map in place. On success the map is
     * rebuilt from the server list, keyed by group id with name and face URL.
     */
    public void updateGroupList() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfoList) {
                groupID2Info.clear();
                for (TIMGroupBaseInfo info : timGroupBaseInfoList) {
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setId(info.getGroupId());
                    groupInfo.setNickname(info.getGroupName());
                    groupInfo.setAvatar(info.getFaceUrl());
                    groupID2Info.put(info.getGroupId(), groupInfo);
                }
                postCacheUpdate();
            }
        });
    }

    /**
     * Overwrites or adds a single group entry, then announces the change just like a full reload.
     */
    public void updateGroupList(String id, GroupInfo groupInfo) {
        groupID2Info.put(id, groupInfo);
        postCacheUpdate();
    }

    private void postCacheUpdate() {
        EventBus.getDefault().post(new UserInfoCacheUpdateEvent());
    }

    /**
     * Reflects only the cached contact set, so it is false for everyone until a contact refresh
     * has succeeded.
     */
    public boolean isFriend(String identifier) {
        return contactsList.contains(identifier);
    }

    public static String getVideoDir() {
        File dir = BaseApplication.getInstance().getExternalFilesDir("");
        File videoDir = new File(dir.getAbsolutePath() + "/XMIM_FILES/");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // The returned path ends with a separator, so callers can append a file name directly.
        return videoDir.getAbsolutePath() + File.separator;
    }

    public interface OnFetchUserInfos {
        void onFetched(HashMap<String, IMUserInfo> userInfos);
    }

    public interface OnGetGroupNameListener {
        void onGetName(String name);
    }

    /**
     * Asks the mixed-info endpoint for one entry flagged as a group. The listener always gets
     * exactly one call, with groupId as the fallback on failure.
     */
    public void getGroupName(final String groupId, final OnGetGroupNameListener listener) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> item = new HashMap<>();
        item.put("userId", groupId);
        item.put("isGroup", true);
        list.add(item);
        HashMap<String, String> params = new HashMap<>();
        params.put("list", new Gson().toJson(list));
        networkRequest.get(UrlName.IM_FRIEND_MIXED_INFO, params, true, new NetworkCallback<MixedInfoBean>() {
            @Override
            protected void onSuccess(MixedInfoBean result) {
                // The listener gets the name of the entry whose userId equals groupId. When no
                // entry matches, or the list is null or empty, it gets groupId itself.
                if (result != null && result.getList() != null && !result.getList().isEmpty()) {
                    for (MixedInfoBean.ListBean listBean : result.getList()) {
                        if (TextUtils.equals(groupId, listBean.getUserId())) {
                            listener.onGetName(listBean.getName());
                            return;
                        }
                    }
                }
                listener.onGetName(groupId);
            }

            @Override
            protected void onFail(int code, String message) {
                listener.onGetName(groupId);
            }
        });
    }



    /**
     * Handles each incoming batch. Friend-add notices put the ids into the contact set.
     * Friend-delete notices remove the C2C conversation first and then the contact. Any group tip
     * or group system element triggers a full contact and group refresh.
     */
    public final TIMMessageListener timMessageListener = new TIMMessageListener() {

        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            // Posted once per batch before scanning, whatever the messages contain.
            EventBus.getDefault().post(new NewMessageEvent());
            for (TIMMessage message : list) {
                for (int i = 0; i < message.getElementCount(); ++i) {
                    TIMElemType type = message.getElement(i).getType();
                    if (type.equals(TIMElemType.SNSTips)) {
                        TIMSNSSystemElem snsElem = (TIMSNSSystemElem) message.getElement(i);
                        if (snsElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND) {
                            //收到加好友通知
                            for (TIMSNSChangeInfo info : snsElem.getChangeInfoList()) {
                                IMDataCenter.getInstance().addContactUser(info.getIdentifier());
                            }
                        } else if (snsElem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND) {
                            //收到删好友通知
                            for (TIMSNSChangeInfo info : snsElem.getChangeInfoList()) {
                                //清除好友相关的会话
                                TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, info.getIdentifier());
                                //从联系人列表中移除该好友
                                IMDataCenter.getInstance().removeContactUser(info.getIdentifier());
                            }
                        }
                    } else if (type.equals(TIMElemType.GroupTips) || type.equals(TIMElemType.GroupSystem)) {
                        IMDataCenter.getInstance().updateContactList();
                        IMDataCenter.getInstance().updateGroupList();
                        // One refresh covers this message; later messages of the batch are still
                        // scanned.
                        break;
                    }
                }
            }
            return false; //返回false表示消息还会继续进行消息广播
        }
    };

}
