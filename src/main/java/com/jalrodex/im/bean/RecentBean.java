/*
 * Mutable holder for one recent-chat row: the latest message, the peer or group id, display name,
 * avatar and unread count. RecentListAdapter reads every field except isGroupMsg.
 */
package com.jalrodex.im.bean;

import com.tencent.TIMMessage;

/**
 * One row of the recent chats: a C2C or group conversation with its latest message.
 */
public class RecentBean {
    private TIMMessage message;
    private String userId;
    /**
     * True when userId holds a group id rather than a user's.
     */
    private boolean isGroupMsg;
    private String name;
    private String avatar;
    /**
     * The unread count; RecentListAdapter shows its badge only when it is above 0.
     */
    private long count;

    public TIMMessage getMessage() {
        return message;
    }

    public void setMessage(TIMMessage message) {
        this.message = message;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getIsGroupMsg() {
        return isGroupMsg;
    }

    public void setIsGroupMsg(boolean isGroupMsg) {
        this.isGroupMsg = isGroupMsg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
