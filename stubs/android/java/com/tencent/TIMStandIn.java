// Stand-in for the Tencent IM SDK (not served): the IM service's state, shared by the SDK classes and the backend stand-in.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The IM service behind the SDK stand-in: users, friendships, blacklists, conversations and groups of every user of
 * the process, with one user at a time logged in on this device (TIMManager.login). The backend stand-in calls the
 * public methods (from any thread) to read and change the same state the app sees through the SDK classes.
 * Callbacks and new messages reach the app on the main looper. An id not made known by registerUser makes these
 * methods throw IllegalArgumentException.
 */
public final class TIMStandIn {
    /** Sender id of the service's administrator messages (the app's PushUtil.IM_ADMINISTRATOR). */
    public static final String ADMIN = "im_administrator";

    static final class User {
        final String id;
        String nick;
        String face;
        final String sig = uuid();
        final Set<String> friends = new LinkedHashSet<>();
        final Set<String> black = new LinkedHashSet<>();
        final Map<String, TIMConversation> convs = new LinkedHashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Group {
        final String id;
        String name;
        String notification = "";
        /** Members in the order they joined, with their receive options; the first one is the owner. */
        final Map<String, TIMGroupReceiveMessageOpt> members = new LinkedHashMap<>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String owner() {
            return members.keySet().iterator().next();
        }
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, Group> groups = new LinkedHashMap<>();
    private static int groupSeq;
    // This device: TIMManager.init / QALSDKManager.init done, who is logged in, who was last, the app's listeners.
    static boolean sdkInited;
    static boolean qalInited;
    static int sdkAppId;
    static String loginUser;
    static String lastUser;
    static final List<TIMMessageListener> listeners = new ArrayList<>();
    static TIMUserStatusListener statusListener;
    static TIMOfflinePushListener pushListener;

    private TIMStandIn() {
    }

    /** Forgets all users, groups and conversations, and this device's SDK init, login and listeners. Call it when a backend stand-in starts. */
    public static synchronized void reset() {
        users.clear();
        groups.clear();
        sdkInited = false;
        qalInited = false;
        loginUser = null;
        lastUser = null;
        listeners.clear();
        statusListener = null;
        pushListener = null;
    }

    /**
     * Makes user {@code id} known to the service, or updates its nickname and avatar URL (TIMUserProfile). Returns the
     * user sig that TIMManager.login accepts for this id; it stays the same for the user until reset().
     */
    public static synchronized String registerUser(String id, String nick, String avatar) {
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        }
        u.nick = nick;
        u.face = avatar;
        return u.sig;
    }

    /** Makes a and b friends of each other; each gets an SNS tip TIM_SNS_SYSTEM_ADD_FRIEND naming the other. Nothing if they are friends already. */
    public static synchronized void makeFriends(String a, String b) {
        User ub = user(b);
        if (user(a).friends.add(b)) {
            ub.friends.add(a);
            sns(a, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND, b);
            sns(b, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND, a);
        }
    }

    /** Ends the friendship of a and b; each gets an SNS tip TIM_SNS_SYSTEM_DEL_FRIEND naming the other. Nothing if they are not friends. */
    public static synchronized void removeFriend(String a, String b) {
        User ub = user(b);
        if (user(a).friends.remove(b)) {
            ub.friends.remove(a);
            sns(a, TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND, b);
            sns(b, TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND, a);
        }
    }

    /** The friends of {@code id}, in the order they became friends (what TIMFriendshipManager.getFriendList gives that user). */
    public static synchronized List<String> friendsOf(String id) {
        return new ArrayList<>(user(id).friends);
    }

    /** {@code owner} blocks {@code target}: target's C2C messages to owner then fail with 20007. Ends their friendship (removeFriend). */
    public static synchronized void blacklistAdd(String owner, String target) {
        user(target);
        user(owner).black.add(target);
        removeFriend(owner, target);
    }

    /** {@code owner} no longer blocks {@code target} (the friendship does not come back). */
    public static synchronized void blacklistRemove(String owner, String target) {
        user(owner).black.remove(target);
    }

    /** The users {@code owner} blocks, in the order they were blocked. */
    public static synchronized List<String> blacklistOf(String owner) {
        return new ArrayList<>(user(owner).black);
    }

    /**
     * Sends user {@code to} a C2C message from {@link #ADMIN} holding one TIMCustomElem: desc = {@code desc} (the
     * notification text), ext = the UTF-8 bytes of {@code extJson}, e.g. {"cmd":10000,"link":"jalrodex://newFriends"}.
     */
    public static synchronized void sendAdminMessage(String to, String desc, String extJson) {
        user(to);
        TIMCustomElem e = new TIMCustomElem();
        e.desc = desc;
        e.setExt(extJson.getBytes(StandardCharsets.UTF_8));
        receive(to, TIMConversationType.C2C, ADMIN, ADMIN, Collections.<TIMElem>singletonList(e), now(), true);
    }

    /**
     * User {@code from} sends a text message to {@code peer} (a user id for C2C, a group id for Group), as the SDK on
     * that user's device would: it lands in from's history and reaches the receivers. Returns 0, or the error code of
     * a failed send (20003 no such user, 20007 blocked by the peer, 10010 no such group, 10007 not a member).
     */
    public static synchronized int sendText(String from, TIMConversationType type, String peer, String text) {
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        add(conv(user(from), type, peer), m, from, TIMMessageStatus.Sending);
        return deliver(m.conversation, m);
    }

    /** The messages of {@code userId}'s conversation with {@code peer}, oldest first. */
    public static synchronized List<TIMMessage> history(String userId, TIMConversationType type, String peer) {
        return new ArrayList<>(conv(user(userId), type, peer).msgs);
    }

    /** Ids of the groups {@code userId} is a member of, oldest group first. */
    public static synchronized List<String> groupsOf(String userId) {
        List<String> r = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(userId)) {
                r.add(g.id);
            }
        }
        return r;
    }

    /** The name of group {@code groupId}, or null if there is no such group. */
    public static synchronized String groupName(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.name;
    }

    /** The members of group {@code groupId}, the owner first; empty if there is no such group. */
    public static synchronized List<String> groupMembers(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<String>() : new ArrayList<>(g.members.keySet());
    }

    /** {@code userId} logs in on another device: if it is logged in here, it is logged out and the app's onForceOffline runs. */
    public static synchronized void loginElsewhere(String userId) {
        final TIMUserStatusListener l = statusListener;
        if (userId.equals(loginUser)) {
            loginUser = null;
            if (l != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        l.onForceOffline();
                    }
                });
            }
        }
    }

    /** Called by QALSDKManager.init (the SDK's channel layer, com.tencent.qalsdk): this device can reach the service. */
    public static synchronized void qalInit() {
        qalInited = true;
    }

    // ---- for the SDK classes ----

    private static User user(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new IllegalArgumentException("no IM user " + id);
        }
        return u;
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static String desc(int code) {
        switch (code) {
            case 6004: return "file not found";
            case 6013: return "sdk not initialized";
            case 6014: return "not logged in";
            case 10007: return "no permission in this group";
            case 10010: return "no such group";
            case 20003: return "no such user";
            case 20007: return "blocked by the peer";
            default: return "invalid user sig";
        }
    }

    /** 0 if {@code owner} is the user logged in here; 6013 before TIMManager/QALSDKManager init; else 6014. */
    static int check(String owner) {
        if (!sdkInited || !qalInited) {
            return 6013;
        }
        return loginUser != null && loginUser.equals(owner) ? 0 : 6014;
    }

    static <T> void ok(final TIMValueCallBack<T> cb, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    static void ok(final TIMCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    static void fail(final TIMValueCallBack<?> cb, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc(code));
            }
        });
    }

    static void fail(final TIMCallBack cb, final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc(code));
            }
        });
    }

    /** Answers cb with data held by the service, if someone is logged in here. */
    static synchronized void download(byte[] data, TIMValueCallBack<byte[]> cb) {
        int err = data == null ? 6004 : check(loginUser);
        if (err != 0) {
            fail(cb, err);
        } else {
            ok(cb, data);
        }
    }

    /** Writes data to path (making its folder) and answers cb. */
    static synchronized void download(byte[] data, String path, TIMCallBack cb) {
        int err = data == null ? 6004 : check(loginUser);
        if (err == 0) {
            File f = new File(path);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            } catch (IOException e) {
                err = 6004;
            }
        }
        if (err != 0) {
            fail(cb, err);
        } else {
            ok(cb);
        }
    }

    /** The bytes of the file at path; null if it is missing, empty or unreadable. */
    static byte[] read(String path) {
        File f = new File(path == null ? "" : path);
        byte[] b = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(b);
            return b.length > 0 ? b : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** u's conversation with peer, made (empty, so not yet listed) if it has none. */
    static TIMConversation conv(User u, TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = u.convs.get(key);
        if (c == null) {
            c = new TIMConversation(u.id, type, peer);
            u.convs.put(key, c);
        }
        return c;
    }

    /** The conversations of the user logged in here that hold messages. */
    static List<TIMConversation> listed() {
        List<TIMConversation> r = new ArrayList<>();
        User u = loginUser == null ? null : users.get(loginUser);
        if (u != null) {
            for (TIMConversation c : u.convs.values()) {
                if (!c.msgs.isEmpty()) {
                    r.add(c);
                }
            }
        }
        return r;
    }

    static void add(TIMConversation c, TIMMessage m, String sender, TIMMessageStatus status) {
        m.conversation = c;
        m.sender = sender;
        m.self = c.owner.equals(sender);
        m.status = status;
        m.time = now();
        c.msgs.add(m);
        if (!m.self) {
            c.unread++;
        }
    }

    /** Sends m, which its sender holds as Sending in c: uploads its files, checks the receiver, fans it out. Returns 0 or the error code. */
    static synchronized int deliver(TIMConversation c, TIMMessage m) {
        String from = c.owner;
        String peer = c.getPeer();
        int err = 20003;
        if (c.getType() == TIMConversationType.C2C && users.containsKey(peer)) {
            err = users.get(peer).black.contains(from) ? 20007 : 0;
        } else if (c.getType() == TIMConversationType.Group) {
            Group g = groups.get(peer);
            err = g == null ? 10010 : g.members.containsKey(from) ? 0 : 10007;
        }
        for (TIMElem e : m.elems) {
            if (err == 0 && !e.upload()) {
                err = 6004;
            }
        }
        m.status = err == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
        if (err == 0 && c.getType() == TIMConversationType.C2C) {
            receive(peer, TIMConversationType.C2C, from, from, m.elems, m.time, true);
        } else if (err == 0) {
            for (Map.Entry<String, TIMGroupReceiveMessageOpt> e : groups.get(peer).members.entrySet()) {
                if (!e.getKey().equals(from) && e.getValue() != TIMGroupReceiveMessageOpt.NotReceive) {
                    receive(e.getKey(), TIMConversationType.Group, peer, from, m.elems, m.time,
                            e.getValue() == TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                }
            }
        }
        return err;
    }

    /**
     * Stores a copy of elems in user's conversation (type, peer). If user is logged in here, the app's listeners get
     * it on the main looper, in the order they were added, until one returns true. If user was the last one here and
     * nobody is logged in now, a notifying message goes to the offline push listener instead.
     */
    private static void receive(String user, TIMConversationType type, String peer, String sender, List<TIMElem> elems,
                                long time, boolean notify) {
        User u = users.get(user);
        if (u == null) {
            return;
        }
        final TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        add(conv(u, type, peer), m, sender, TIMMessageStatus.SendSucc);
        m.time = time;
        if (user.equals(loginUser)) {
            post(new Runnable() {
                @Override
                public void run() {
                    List<TIMMessageListener> ls;
                    synchronized (TIMStandIn.class) {
                        ls = m.conversation.owner.equals(loginUser) ? new ArrayList<>(listeners) : new ArrayList<TIMMessageListener>();
                    }
                    List<TIMMessage> batch = new ArrayList<>();
                    batch.add(m);
                    for (TIMMessageListener l : ls) {
                        if (l.onNewMessages(batch)) {
                            break;
                        }
                    }
                }
            });
        } else if (notify && loginUser == null && user.equals(lastUser) && pushListener != null) {
            String content = "";
            TIMCustomElem custom = null;
            for (TIMElem e : elems) {
                if (e instanceof TIMCustomElem && custom == null) {
                    custom = (TIMCustomElem) e;
                } else if (e instanceof TIMTextElem) {
                    content = ((TIMTextElem) e).getText();
                }
            }
            if (custom != null && custom.desc != null && !custom.desc.isEmpty()) {
                content = custom.desc;
            }
            final TIMOfflinePushNotification n = new TIMOfflinePushNotification(sender, content,
                    custom == null ? null : custom.getExt(), type);
            final TIMOfflinePushListener l = pushListener;
            post(new Runnable() {
                @Override
                public void run() {
                    l.handleNotification(n);
                }
            });
        }
    }

    private static void sns(String user, TIMSNSSystemType type, String other) {
        TIMElem e = new TIMSNSSystemElem(type, Collections.singletonList(new TIMSNSChangeInfo(other)));
        receive(user, TIMConversationType.System, "", "", Collections.singletonList(e), now(), false);
    }

    /** A group system element about groupId for user, in the user's System conversation. */
    static void groupSystem(String user, TIMGroupSystemElemType type, String groupId) {
        TIMElem e = new TIMGroupSystemElem(type, groupId);
        receive(user, TIMConversationType.System, "", "", Collections.singletonList(e), now(), false);
    }

    /** A group tip from opUser into the group conversation of every member of g (opUser included). */
    static void tip(Group g, TIMGroupTipsType type, String opUser, List<String> userList, List<TIMGroupTipsElemGroupInfo> infos) {
        TIMElem e = new TIMGroupTipsElem(type, g.id, opUser, userList, infos);
        for (String member : g.members.keySet()) {
            receive(member, TIMConversationType.Group, g.id, opUser, Collections.singletonList(e), now(), false);
        }
    }

    /** A new group named name with owner as its owner and only member. */
    static Group newGroup(String name, String owner) {
        Group g = new Group("TGS" + (++groupSeq), name);
        g.members.put(owner, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
        groups.put(g.id, g);
        return g;
    }

    /** Adds the known users of ids that are not yet members of g; returns them. */
    static List<String> join(Group g, List<String> ids) {
        List<String> added = new ArrayList<>();
        for (String id : ids) {
            if (users.containsKey(id) && !g.members.containsKey(id)) {
                g.members.put(id, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                added.add(id);
            }
        }
        return added;
    }
}
