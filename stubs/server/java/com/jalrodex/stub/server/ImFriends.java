// Stand-in for the app's backend (IM friends area): user search, friend requests, profiles, friend removal and the
// black list, kept in the IM service's state (com.tencent.TIMStandIn) so that the app's IM SDK sees the same relations.
package com.jalrodex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.TIMStandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All GET, for the signed-in user "me"; a user is {userId, name, avatar}:
 * <ul>
 * <li>SEARCH_USER (userId = an account: user id or phone) → {users:[{userId, userName, avatar}]}</li>
 * <li>IM_USER_APPLY (recipientId, remark): a request to recipientId, who gets an admin message cmd 10000</li>
 * <li>IM_USER_APPLY_LIST (wp = applyId of the last row seen) → {list:[{applyId, userId, name, avatar, remark,
 * status 1 waiting / 2 accepted}], wp, isEnd}: the requests to me, newest first, PAGE a page</li>
 * <li>IM_USER_APPLY_ACCEPT (applyId): both become friends (SNS tips); the applicant gets cmd 10001</li>
 * <li>IM_FRIEND_INFO (userId) → {userId, name, avatar, gender, relation: 1 friend, 2 on my black list, 0 else}</li>
 * <li>IM_USER_FRIEND_DELETE (userId): the friendship ends (SNS tips); the other gets cmd 10002</li>
 * <li>IM_USER_BLACK_LIST → {list:[user]}; IM_USER_BLACK_LIST_ADD (userId) also ends the friendship;
 * IM_USER_BLACK_LIST_DELETE (userId)</li>
 * </ul>
 */
public class ImFriends {
    public static final int PAGE = 10;

    private static class Apply {
        String applyId, from, to, remark;
        int status = 1;
    }

    private final StubServer s;
    private final List<Apply> applies = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public ImFriends(final StubServer s) {
        this.s = s;
        s.on("SEARCH_USER", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                r.user();
                String key = r.param("userId") == null ? "" : r.param("userId").trim();
                Accounts.User u = s.accounts.userById(key);
                u = u != null ? u : s.accounts.userByPhone(key);
                List<Object> users = new ArrayList<>();
                if (u != null) {
                    Map<String, Object> m = s.im.user(u.userId);
                    m.put("userName", m.remove("name"));
                    users.add(m);
                }
                return Im.wrap("users", users);
            }
        });
        s.on("IM_USER_APPLY", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                apply(r.user(), r.param("recipientId"), r.param("remark"));
                return null;
            }
        });
        s.on("IM_USER_APPLY_LIST", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String me = r.user();
                List<Object> page = new ArrayList<>();
                boolean started = r.param("wp") == null;
                String wp = r.param("wp");
                synchronized (applies) {
                    for (int i = applies.size() - 1; i >= 0 && page.size() <= PAGE; i--) {
                        Apply a = applies.get(i);
                        if (started && a.to.equals(me)) {
                            Map<String, Object> row = s.im.user(a.from);
                            row.put("applyId", a.applyId);
                            row.put("remark", a.remark);
                            row.put("status", a.status);
                            page.add(row);
                        }
                        started |= a.applyId.equals(wp);
                    }
                }
                boolean end = page.size() <= PAGE;
                if (!end) page.remove(PAGE);
                Map<String, Object> result = Im.wrap("list", page);
                result.put("isEnd", end);
                result.put("wp", page.isEmpty() ? wp : ((Map<?, ?>) page.get(page.size() - 1)).get("applyId"));
                return result;
            }
        });
        s.on("IM_USER_APPLY_ACCEPT", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String me = r.user();
                Apply a = null;
                synchronized (applies) {
                    for (Apply x : applies) {
                        if (x.applyId.equals(r.param("applyId")) && x.to.equals(me)) a = x;
                    }
                    if (a == null) throw new StubServer.Refusal(1002, "好友请求不存在");
                    if (a.status == 2) throw new StubServer.Refusal(1002, "已添加");
                    a.status = 2;
                }
                TIMStandIn.makeFriends(a.from, me);
                admin(a.from, s.accounts.userById(me).nickName + "同意了你的好友请求", 10001, "jalrodex://userInfo?userId=" + me);
                return null;
            }
        });
        s.on("IM_FRIEND_INFO", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String me = r.user();
                Accounts.User u = s.accounts.userById(r.param("userId"));
                if (u == null) throw new StubServer.Refusal(1002, "用户不存在");
                Map<String, Object> info = s.im.user(u.userId);
                info.put("gender", u.gender == null ? "0" : u.gender);
                info.put("relation", TIMStandIn.friendsOf(me).contains(u.userId) ? 1
                        : TIMStandIn.blacklistOf(me).contains(u.userId) ? 2 : 0);
                return info;
            }
        });
        s.on("IM_USER_FRIEND_DELETE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String me = r.user();
                String friend = r.param("userId");
                if (!TIMStandIn.friendsOf(me).contains(friend)) throw new StubServer.Refusal(1002, "对方不是你的好友");
                TIMStandIn.removeFriend(me, friend);
                admin(friend, s.accounts.userById(me).nickName + "解除了与你的好友关系", 10002, "jalrodex://userInfo?userId=" + me);
                return null;
            }
        });
        s.on("IM_USER_BLACK_LIST", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                return Im.wrap("list", s.im.users(TIMStandIn.blacklistOf(r.user()).toArray(new String[0])));
            }
        });
        s.on("IM_USER_BLACK_LIST_ADD", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String me = r.user();
                TIMStandIn.blacklistAdd(me, other(r.param("userId"), me));
                return null;
            }
        });
        s.on("IM_USER_BLACK_LIST_DELETE", new StubServer.Handler() {
            public Object handle(StubServer.Req r) throws StubServer.Refusal {
                String me = r.user();
                TIMStandIn.blacklistRemove(me, other(r.param("userId"), me));
                return null;
            }
        });
    }

    /** A friend request from me to userId (what IM_USER_APPLY does); recipient gets an admin message cmd 10000. */
    public void apply(String me, String userId, String remark) throws StubServer.Refusal {
        String to = other(userId, me);
        if (TIMStandIn.friendsOf(me).contains(to)) throw new StubServer.Refusal(1002, "对方已是你的好友");
        Apply a = new Apply();
        a.from = me;
        a.to = to;
        a.remark = remark;
        synchronized (applies) {
            a.applyId = String.valueOf(applies.size() + 1);
            applies.add(a);
        }
        admin(to, s.accounts.userById(me).nickName + "请求添加你为好友", 10000, "jalrodex://newFriends");
    }

    /** userId if it names a user other than me; else a refusal. */
    private String other(String userId, String me) throws StubServer.Refusal {
        if (s.accounts.userById(userId) == null) throw new StubServer.Refusal(1002, "用户不存在");
        if (userId.equals(me)) throw new StubServer.Refusal(1002, "不能对自己操作");
        return userId;
    }

    /** An admin message to user: desc is the notification text, ext {"cmd", "link"}. */
    private void admin(String to, String desc, int cmd, String link) {
        Map<String, Object> ext = Im.wrap("cmd", cmd);
        ext.put("link", link);
        TIMStandIn.sendAdminMessage(to, desc, gson.toJson(ext));
    }
}
