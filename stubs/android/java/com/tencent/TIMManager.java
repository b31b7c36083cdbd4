// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import android.content.Context;

import java.util.List;

/** This device's side of the IM service: init, login, listeners and the logged-in user's conversations. */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context ctx, int sdkAppId, String accountType) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.sdkInited = true;
            TIMStandIn.sdkAppId = sdkAppId;
        }
    }

    /** Succeeds for a user made known by TIMStandIn.registerUser with its sig; 6013 before init (or for another sdkAppId), 70003 for a bad sig. */
    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.User u = TIMStandIn.users.get(user.identifier);
            int err = !TIMStandIn.sdkInited || !TIMStandIn.qalInited || sdkAppId != TIMStandIn.sdkAppId ? 6013
                    : u == null || !u.sig.equals(userSig) ? 70003 : 0;
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.loginUser = u.id;
            TIMStandIn.lastUser = u.id;
        }
        TIMStandIn.ok(cb);
    }

    public void logout() {
        synchronized (TIMStandIn.class) {
            TIMStandIn.loginUser = null;
        }
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public String getLoginUser() {
        synchronized (TIMStandIn.class) {
            return TIMStandIn.loginUser == null ? "" : TIMStandIn.loginUser;
        }
    }

    public void setUserStatusListener(TIMUserStatusListener l) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.statusListener = l;
        }
    }

    public void setOfflinePushListener(TIMOfflinePushListener l) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.pushListener = l;
        }
    }

    public void addMessageListener(TIMMessageListener l) {
        synchronized (TIMStandIn.class) {
            if (!TIMStandIn.listeners.contains(l)) {
                TIMStandIn.listeners.add(l);
            }
        }
    }

    public void removeMessageListener(TIMMessageListener l) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.listeners.remove(l);
        }
    }

    /** The logged-in user's conversation with peer; before login one whose calls all fail with 6013/6014. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.User u = TIMStandIn.loginUser == null ? null : TIMStandIn.users.get(TIMStandIn.loginUser);
            return u == null ? new TIMConversation(null, type, peer) : TIMStandIn.conv(u, type, peer);
        }
    }

    public long getConversationCount() {
        synchronized (TIMStandIn.class) {
            return TIMStandIn.listed().size();
        }
    }

    public TIMConversation getConversationByIndex(long index) {
        synchronized (TIMStandIn.class) {
            List<TIMConversation> list = TIMStandIn.listed();
            return index >= 0 && index < list.size() ? list.get((int) index) : null;
        }
    }

    /** Drops the conversation's messages (so it leaves the list); false when nobody is logged in. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (TIMStandIn.class) {
            TIMStandIn.User u = TIMStandIn.loginUser == null ? null : TIMStandIn.users.get(TIMStandIn.loginUser);
            if (u == null) {
                return false;
            }
            TIMConversation c = TIMStandIn.conv(u, type, peer);
            c.msgs.clear();
            c.unread = 0;
            return true;
        }
    }
}
