// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * One user's conversation with a user (C2C), a group (Group) or the service (System, peer ""). Whoever it was fetched
 * for, it answers for the user logged in when it is used, as the app expects of a conversation fetched before login.
 */
public class TIMConversation {
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. */
    final List<TIMMessage> msgs = new ArrayList<>();
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    /** Up to count messages older than lastMsg (the newest when null), newest first; empty at the end. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (TIMStandIn.class) {
            TIMConversation c = live();
            int err = TIMStandIn.check(c.owner);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            int i = lastMsg == null ? c.msgs.size() : c.msgs.indexOf(lastMsg);
            while (--i >= 0 && page.size() < count) {
                page.add(c.msgs.get(i));
            }
        }
        TIMStandIn.ok(cb, page);
    }

    /**
     * Adds msg to this conversation as Sending, then on the main looper hands it to the service: SendSucc and
     * onSuccess, or SendFail (it stays in the history) and onError. The sender's listeners are not called.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMConversation c;
        synchronized (TIMStandIn.class) {
            c = live();
            int err = TIMStandIn.check(c.owner);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.add(c, msg, c.owner, TIMMessageStatus.Sending);
        }
        TIMStandIn.post(new Runnable() {
            @Override
            public void run() {
                int err = TIMStandIn.deliver(c, msg);
                if (err == 0) {
                    cb.onSuccess(msg);
                } else {
                    cb.onError(err, TIMStandIn.desc(err));
                }
            }
        });
    }

    public void setReadMessage() {
        synchronized (TIMStandIn.class) {
            live().unread = 0;
        }
    }

    /** The logged-in user's conversation with this peer (a detached one, owned by nobody, when nobody is). */
    private TIMConversation live() {
        return TIMManager.getInstance().getConversation(type, peer);
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public long getUnreadMessageNum() {
        synchronized (TIMStandIn.class) {
            return live().unread;
        }
    }
}
