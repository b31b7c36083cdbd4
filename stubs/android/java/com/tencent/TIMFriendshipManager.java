// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's friends and everyone's profiles (friendships change through TIMStandIn). */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Nothing in the service reads the policy: friend requests go through the app's server. */
    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        synchronized (TIMStandIn.class) {
            int err = TIMStandIn.check(TIMStandIn.loginUser);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
            } else {
                TIMStandIn.ok(cb);
            }
        }
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        synchronized (TIMStandIn.class) {
            int err = TIMStandIn.check(TIMStandIn.loginUser);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.ok(cb, profiles(new ArrayList<>(TIMStandIn.users.get(TIMStandIn.loginUser).friends)));
        }
    }

    /** One profile per id, in order; an unknown id gets empty nickname and face. */
    public void getFriendsProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        synchronized (TIMStandIn.class) {
            int err = TIMStandIn.check(TIMStandIn.loginUser);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.ok(cb, profiles(ids));
        }
    }

    private static List<TIMUserProfile> profiles(List<String> ids) {
        List<TIMUserProfile> r = new ArrayList<>();
        for (String id : ids) {
            TIMStandIn.User u = TIMStandIn.users.get(id);
            r.add(u == null ? new TIMUserProfile(id, "", "") : new TIMUserProfile(id, u.nick, u.face));
        }
        return r;
    }
}
