// Stand-in for the Tencent IM SDK (not served); state lives in TIMStandIn.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Groups as the logged-in user sees and changes them; changes send group tips and group system elements. */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** 0 if the logged-in user is a member of the group; else 6013/6014, 10010 (no such group) or 10007. */
    private static int member(String groupId) {
        int err = TIMStandIn.check(TIMStandIn.loginUser);
        TIMStandIn.Group g = TIMStandIn.groups.get(groupId);
        return err != 0 ? err : g == null ? 10010 : g.members.containsKey(TIMStandIn.loginUser) ? 0 : 10007;
    }

    private static List<TIMGroupMemberResult> results(List<String> ids) {
        List<TIMGroupMemberResult> r = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            r.add(new TIMGroupMemberResult());
        }
        return r;
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        synchronized (TIMStandIn.class) {
            int err = TIMStandIn.check(TIMStandIn.loginUser);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            List<TIMGroupBaseInfo> r = new ArrayList<>();
            for (TIMStandIn.Group g : TIMStandIn.groups.values()) {
                if (g.members.containsKey(TIMStandIn.loginUser)) {
                    r.add(new TIMGroupBaseInfo(g.id, g.name));
                }
            }
            TIMStandIn.ok(cb, r);
        }
    }

    /** Details of those of groupIds that exist. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        synchronized (TIMStandIn.class) {
            int err = TIMStandIn.check(TIMStandIn.loginUser);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            List<TIMGroupDetailInfo> r = new ArrayList<>();
            for (String id : groupIds) {
                TIMStandIn.Group g = TIMStandIn.groups.get(id);
                if (g != null) {
                    r.add(new TIMGroupDetailInfo(g.owner(), g.members.size(), g.name, g.notification));
                }
            }
            TIMStandIn.ok(cb, r);
        }
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        synchronized (TIMStandIn.class) {
            int err = member(groupId);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            List<TIMGroupMemberInfo> r = new ArrayList<>();
            for (String id : TIMStandIn.groups.get(groupId).members.keySet()) {
                r.add(new TIMGroupMemberInfo(id));
            }
            TIMStandIn.ok(cb, r);
        }
    }

    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        synchronized (TIMStandIn.class) {
            int err = member(groupId);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.ok(cb, new TIMGroupSelfInfo(TIMStandIn.groups.get(groupId).members.get(TIMStandIn.loginUser)));
        }
    }

    /** NotReceive: the group's messages no longer reach this member; ReceiveNotNotify: no offline push for them. */
    public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        synchronized (TIMStandIn.class) {
            int err = member(groupId);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.groups.get(groupId).members.put(TIMStandIn.loginUser, opt);
            TIMStandIn.ok(cb);
        }
    }

    /** The user leaves (a Quit tip to the rest, a QUIT system element to the user); the next member becomes owner; the last one out ends the group. */
    public void quitGroup(String groupId, TIMCallBack cb) {
        synchronized (TIMStandIn.class) {
            int err = member(groupId);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            String me = TIMStandIn.loginUser;
            TIMStandIn.Group g = TIMStandIn.groups.get(groupId);
            g.members.remove(me);
            if (g.members.isEmpty()) {
                TIMStandIn.groups.remove(groupId);
            } else {
                TIMStandIn.tip(g, TIMGroupTipsType.Quit, me, Collections.singletonList(me), new ArrayList<TIMGroupTipsElemGroupInfo>());
            }
            TIMStandIn.groupSystem(me, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE, groupId);
            TIMStandIn.ok(cb);
        }
    }

    /** Owner only (else 10007): removes the members among ids (a Kick tip to the rest, KICK_OFF to each removed one). */
    public void deleteGroupMember(String groupId, List<String> ids, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        synchronized (TIMStandIn.class) {
            String me = TIMStandIn.loginUser;
            int err = member(groupId);
            TIMStandIn.Group g = TIMStandIn.groups.get(groupId);
            if (err != 0 || !g.owner().equals(me)) {
                TIMStandIn.fail(cb, err != 0 ? err : 10007);
                return;
            }
            List<String> kicked = new ArrayList<>();
            for (String id : ids) {
                if (!id.equals(me) && g.members.remove(id) != null) {
                    kicked.add(id);
                }
            }
            if (!kicked.isEmpty()) {
                TIMStandIn.tip(g, TIMGroupTipsType.Kick, me, kicked, new ArrayList<TIMGroupTipsElemGroupInfo>());
            }
            for (String id : kicked) {
                TIMStandIn.groupSystem(id, TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE, groupId);
            }
            TIMStandIn.ok(cb, results(kicked));
        }
    }

    /** Adds the known users of ids that are not members yet (a Join tip to all members). */
    public void inviteGroupMember(String groupId, List<String> ids, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        synchronized (TIMStandIn.class) {
            int err = member(groupId);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.Group g = TIMStandIn.groups.get(groupId);
            List<String> added = TIMStandIn.join(g, ids);
            if (!added.isEmpty()) {
                TIMStandIn.tip(g, TIMGroupTipsType.Join, TIMStandIn.loginUser, added, new ArrayList<TIMGroupTipsElemGroupInfo>());
            }
            TIMStandIn.ok(cb, results(added));
        }
    }

    /** The logged-in user owns the new group, with the known users of members in it (a Join tip to all); cb gets its id. */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        synchronized (TIMStandIn.class) {
            String me = TIMStandIn.loginUser;
            int err = TIMStandIn.check(me);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.Group g = TIMStandIn.newGroup(name, me);
            TIMStandIn.tip(g, TIMGroupTipsType.Join, me, TIMStandIn.join(g, members), new ArrayList<TIMGroupTipsElemGroupInfo>());
            TIMStandIn.ok(cb, g.id);
        }
    }

    public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
        modify(groupId, TIMGroupTipsGroupInfoType.ModifyName, name, cb);
    }

    public void modifyGroupNotification(String groupId, String text, TIMCallBack cb) {
        modify(groupId, TIMGroupTipsGroupInfoType.ModifyNotification, text, cb);
    }

    /** Any member may change the name or notification; a ModifyGroupInfo tip goes to all members. */
    private static void modify(String groupId, TIMGroupTipsGroupInfoType what, String value, TIMCallBack cb) {
        synchronized (TIMStandIn.class) {
            int err = member(groupId);
            if (err != 0) {
                TIMStandIn.fail(cb, err);
                return;
            }
            TIMStandIn.Group g = TIMStandIn.groups.get(groupId);
            if (what == TIMGroupTipsGroupInfoType.ModifyName) {
                g.name = value;
            } else {
                g.notification = value;
            }
            TIMStandIn.tip(g, TIMGroupTipsType.ModifyGroupInfo, TIMStandIn.loginUser, new ArrayList<String>(),
                    Collections.singletonList(new TIMGroupTipsElemGroupInfo(what, value)));
            TIMStandIn.ok(cb);
        }
    }
}
