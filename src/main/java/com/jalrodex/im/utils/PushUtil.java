/*
 * Turns IM SDK traffic into Android system notifications. init registers two listeners with
 * TIMManager, one for offline pushes and one for live messages, and both split on the sender.
 * Messages from im_administrator carry a JSON ext decoded into PushExt; they may bump the shared
 * friendApplyCount, may show a notification that opens pushExt.link, and post a
 * ContactChangeEvent. Chat messages first resolve a display name asynchronously through
 * IMDataCenter, then call PushNotify with a session link.
 */
package com.jalrodex.im.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.TIMTextElem;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.Logger;
import com.jalrodex.im.Constants;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.eventBus.ContactChangeEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushUtil {
    /**
     * Peer id whose messages are read as system commands rather than as chat.
     */
    public static final String IM_ADMINISTRATOR = "im_administrator";
    /**
     * Values expected in PushExt.cmd; only the apply and apply-accept codes get special handling
     * in this class.
     */
    public static final int PUSH_USER_APPLY = 10000;
    public static final int PUSH_USER_APPLY_ACCEPT = 10001;
    public static final int PUSH_USER_DELETE = 10002;
    public static final int PUSH_CHAT = 30000;
    /**
     * Fixed notification id, so each new notification replaces the one before instead of stacking.
     */
    private final static int pushId = 1;
    /**
     * Incremented once per friend-apply command from either listener; this class never resets it.
     */
    public static int friendApplyCount = 0;
    private static int pushNum = 0;

    /**
     * Both listeners keep this Context and use it for every later notification, so notifications
     * appear only after this has run.
     */
    public static void init(final Context context) {
        TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
            @Override
            public void handleNotification(final TIMOfflinePushNotification timOfflinePushNotification) {
                final String identifier = timOfflinePushNotification.getSenderIdentifier();
                if (IM_ADMINISTRATOR.equals(identifier)) {
                    try {
                        String content = timOfflinePushNotification.getContent();
                        // Without an ext payload no notification is shown, but the contact event
                        // is still posted.
                        if (timOfflinePushNotification.getExt() != null && timOfflinePushNotification.getExt().length > 0) {
                            // Decodes the bytes as UTF-8, then parses them with Gson. A malformed
                            // payload throws, is logged by the catch, and the notification is
                            // skipped.
                            String ext = new String(timOfflinePushNotification.getExt(), "UTF-8");
                            PushExt pushExt = new Gson().fromJson(ext, PushExt.class);
                            if (pushExt != null) {
                                // Only apply commands change state here. Any non-null PushExt,
                                // whatever its cmd, leads to a notification with the system title.
                                switch (pushExt.cmd) {
                                    case PUSH_USER_APPLY:
                                        friendApplyCount++;
                                        break;
                                }
                                //弹系统通知
                                PushNotify(identifier, null, "系统消息", content, context, pushExt);
                            }
                        }
                        EventBus.getDefault().post(new ContactChangeEvent());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                    // Posted after the try as well, so listeners hear about contacts even when
                    // decoding throws.
                    EventBus.getDefault().post(new ContactChangeEvent());
                } else {
                    final String content = timOfflinePushNotification.getContent();
                    // For chat pushes the title needs a name lookup, so the notification is shown
                    // from the lookup callback. Conversation types other than C2C and Group show
                    // nothing.
                    final TIMConversationType type = timOfflinePushNotification.getConversationType();
                    switch (type) {
                        case C2C:
                            IMDataCenter.getInstance().getUserInfos(identifier, new IMDataCenter.OnFetchUserInfos() {
                                @Override
                                public void onFetched(HashMap<String, IMUserInfo> map) {
                                    IMUserInfo user = map.get(identifier);
                                    // A missing user gives an empty title rather than skipping the
                                    // notification.
                                    String s = user == null ? "" : user.getDisplayUserName();
                                    PushNotify(identifier, type, s, content, context, null);
                                }
                            });
                            break;
                        case Group:
                            IMDataCenter.getInstance().getGroupName(identifier, new IMDataCenter.OnGetGroupNameListener() {
                                @Override
                                public void onGetName(String name) {
                                    PushNotify(identifier, type, name, content, context, null);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // The whole batch goes to IMDataCenter first, before any filtering, so it also
                // sees administrator messages.
                IMDataCenter.getInstance().timMessageListener.onNewMessages(list);
                if (list != null && list.size() > 0) {
                    // Only the first message of the batch decides the notification, its type and
                    // its peer.
                    final TIMMessage msg = list.get(0);
                    final TIMConversationType type = msg.getConversation().getType();
                    final String peerId = msg.getConversation().getPeer();
                    if (IM_ADMINISTRATOR.equals(peerId)) {
                        // Administrator commands are read only from a custom element in slot 0,
                        // and its desc becomes the notification text.
                        if (msg.getElementCount() > 0 && msg.getElement(0) instanceof TIMCustomElem) {
                            try {
                                TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
                                String content = elem.getDesc();
                                if (elem.getExt() != null && elem.getExt().length > 0) {
                                    String ext = new String(elem.getExt(), "UTF-8");
                                    PushExt pushExt = new Gson().fromJson(ext, PushExt.class);
                                    if (pushExt != null) {
                                        // Unlike the offline path, only apply and apply-accept
                                        // show a notification here; other cmd values only post the
                                        // contact event.
                                        switch (pushExt.cmd) {
                                            case PUSH_USER_APPLY:
                                                friendApplyCount++;
                                                //弹系统通知
                                                PushNotify(peerId, null, "系统消息", content, context, pushExt);
                                                break;
                                            case PUSH_USER_APPLY_ACCEPT:
                                                //弹系统通知
                                                PushNotify(peerId, null, "系统消息", content, context, pushExt);
                                                break;
                                        }
                                    }
                                }

                                EventBus.getDefault().post(new ContactChangeEvent());
                            } catch (Exception e) {
                                Logger.p(e);
                            }
                        }
                        // Returns true after any administrator batch, whether or not it produced a
                        // notification. Chat batches and empty batches return false.
                        return true;
                    }
                    switch (type) {
                        case C2C:
                            IMDataCenter.getInstance().getUserInfos(peerId, new IMDataCenter.OnFetchUserInfos() {
                                @Override
                                public void onFetched(HashMap<String, IMUserInfo> map) {
                                    IMUserInfo user = map.get(peerId);
                                    String s = user == null ? "" : user.getDisplayUserName();
                                    // getContent runs when the name arrives, on the message
                                    // captured before the lookup.
                                    PushNotify(peerId, type, s, getContent(msg), context, null);
                                }
                            });
                            break;
                        case Group:
                            IMDataCenter.getInstance().getGroupName(peerId, new IMDataCenter.OnGetGroupNameListener() {
                                @Override
                                public void onGetName(String name) {
                                    PushNotify(peerId, type, name, getContent(msg), context, null);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 弹消息通知
     */
    private static void PushNotify(String peerId, TIMConversationType type, String sender, String content, Context context, PushExt pushExt) {
        // Chat notifications appear only when isForeground() reports false. Administrator commands
        // (non-null pushExt) show a notification even in the foreground.
        if (!Foreground.get().isForeground() || pushExt != null) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from Android 8.0 on. Creating a channel whose id already
                // exists leaves it unchanged, so repeating this on every call is harmless.
                mNotificationManager.createNotificationChannel(new NotificationChannel("im", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "im");
            // The default target is the main activity. It stays that way when the peer is not the
            // administrator and the type is neither C2C nor Group.
            Intent notificationIntent = new Intent(context, IMManager.getMainActivityCls());
            // Callers must pass a non-null pushExt for the administrator peer, because its cmd and
            // link are read here. Every cmd ends up opening pushExt.link through UriDispatcher.
            if (IM_ADMINISTRATOR.equals(peerId)) {
                switch (pushExt.cmd) {
                    case PUSH_USER_APPLY:
                        notificationIntent = UriDispatcher.getInstance().getUriIntent(context, Uri.parse(pushExt.link));
                        break;
                    case PUSH_USER_APPLY_ACCEPT:
                        notificationIntent = UriDispatcher.getInstance().getUriIntent(context, Uri.parse(pushExt.link));
                        break;
                    default:
                        notificationIntent = UriDispatcher.getInstance().getUriIntent(context, Uri.parse(pushExt.link));
                        break;
                }
            } else if (type == TIMConversationType.C2C) {
                String link = String.format("jalrodex://session?sessionId=%s&type=c2c", peerId);
                notificationIntent = UriDispatcher.getInstance().getUriIntent(context, Uri.parse(link));
            } else if (type == TIMConversationType.Group) {
                String link = String.format("jalrodex://session?sessionId=%s&type=group", peerId);
                notificationIntent = UriDispatcher.getInstance().getUriIntent(context, Uri.parse(link));
            }
            // Reuses a matching activity already on the stack instead of putting a new copy on
            // top.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means each notification overwrites the
            // extras of the previous pending intent. FLAG_IMMUTABLE is required on recent Android
            // releases.
            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    Constants.ic_notification_big_image);
            mBuilder.setContentTitle(sender)
                    .setContentText(content)
                    .setContentIntent(intent)
                    .setLargeIcon(icon)
                    .setTicker(sender + ":" + content)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(Constants.ic_notification_small_image);
            Notification notify = mBuilder.build();
            // Auto-cancel removes the notification once it is tapped.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(pushId, notify);
        }
    }

    public static void resetPushNum() {
        pushNum = 0;
    }

    /**
     * Gives short text for a chat notification, taken from the message's last element: with 3
     * elements it reads index 2. Text elements show their words, image and sound get fixed labels,
     * and anything else gets a generic label. Other conversation types give an empty string.
     */
    private static String getContent(TIMMessage msg) {
        TIMConversationType type = msg.getConversation().getType();
        String s = "";
        if (type == TIMConversationType.Group || type == TIMConversationType.C2C) {
            TIMElem elem = msg.getElement((int) (msg.getElementCount() - 1));
            switch (elem.getType()) {
                case Text:
                    s = ((TIMTextElem) elem).getText();
                    break;
                case Image:
                    s = "[图片]";
                    break;
                case Sound:
                    s = "[语音]";
                    break;
                default:
                    s = "一条新消息";
                    break;
            }
        }
        return s;
    }

    /**
     * Shape of the JSON ext on administrator messages. Gson fills cmd and link by field name, and
     * a missing cmd stays 0, which matches no handled command.
     */
    public static class PushExt implements Serializable {
        public int cmd;
        public String link;
    }
}
