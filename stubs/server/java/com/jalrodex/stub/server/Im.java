// Stand-in for the app's backend (IM area): friends and the names and avatars of users and groups,
// read from the IM service's state (com.tencent.TIMStandIn) and the accounts.
package com.jalrodex.stub.server;

import com.google.gson.Gson;
import com.tencent.TIMStandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IM_USER_FRIEND_LIST → {list:[user]}; IM_FRIEND_INFO_LIST (friends = JSON array of ids) → {friendInfos:[user]};
 * IM_FRIEND_MIXED_INFO (list = JSON [{userId, isGroup}]) → {list:[{userId, isGroup, name, avatar}]}, where a user is
 * {userId, name, avatar} and an avatar is a URL or absent. Unknown ids are left out.
 */
public class Im {
    private static class Ref {
        String userId;
        boolean isGroup;
    }

    private final Accounts accounts;
    private final Gson gson = new Gson();

    public Im(StubServer s) {
        accounts = s.accounts;
        TIMStandIn.reset();
        for (String id : new String[]{"10001", "10002"}) {
            Accounts.User u = accounts.userById(id);
            TIMStandIn.registerUser(u.userId, u.nickName, u.avatar);
        }
        TIMStandIn.makeFriends("10001", "10002");

        s.on("IM_USER_FRIEND_LIST", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return wrap("list", users(TIMStandIn.friendsOf(r.user()).toArray(new String[0])));
            }
        });
        s.on("IM_FRIEND_INFO_LIST", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                r.user();
                return wrap("friendInfos", users(gson.fromJson(r.param("friends"), String[].class)));
            }
        });
        s.on("IM_FRIEND_MIXED_INFO", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                r.user();
                List<Object> list = new ArrayList<>();
                for (Ref ref : gson.fromJson(r.param("list"), Ref[].class)) {
                    Map<String, Object> info = ref.isGroup ? group(ref.userId) : user(ref.userId);
                    if (info != null) {
                        info.put("isGroup", ref.isGroup);
                        list.add(info);
                    }
                }
                return wrap("list", list);
            }
        });
    }

    /** {userId, name, avatar} of an account, or null if there is none. */
    Map<String, Object> user(String userId) {
        Accounts.User u = accounts.userById(userId);
        if (u == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("name", u.nickName);
        m.put("avatar", u.avatar == null || u.avatar.isEmpty() ? null : u.avatar);
        return m;
    }

    /** {userId, name} of a group, or null if there is none. */
    private static Map<String, Object> group(String groupId) {
        String name = TIMStandIn.groupName(groupId);
        if (name == null) {
            return null;
        }
        Map<String, Object> m = wrap("userId", groupId);
        m.put("name", name);
        return m;
    }

    List<Object> users(String[] ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids) {
            Map<String, Object> m = user(id);
            if (m != null) {
                list.add(m);
            }
        }
        return list;
    }

    static Map<String, Object> wrap(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
