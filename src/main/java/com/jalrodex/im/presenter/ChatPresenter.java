/*
 * Drives one chat screen over the TIM SDK. init binds a conversation for a peer; loadMessage
 * fetches the newest page of ten, and loadHistory pages on from lastMessage. Both convert SDK
 * messages into ChatBean lists and collect sender ids into members for loadMembers. While a view
 * is attached, incoming content for the open conversation triggers a reload, and friend-deletion
 * or group quit, kick, delete or revoke notices ask the view to close. Each send method builds one
 * element and passes it to sendMessage, which puts a custom push element first. init must run
 * before any load or send.
 */
package com.jalrodex.im.presenter;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMGroupSystemElemType;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMSnapshot;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.common.util.Logger;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.bean.ChatBean;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.IMSessionInfo;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.iView.IChatView;
import com.jalrodex.im.utils.PushUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ChatPresenter extends BasePresenter<IChatView> implements TIMMessageListener {

    /**
     * Page size for both loadMessage and loadHistory; each getMessage call asks for at most ten
     * messages.
     */
    private static final int MAX_COUNT = 10;
    /**
     * The limit is in UTF-8 bytes, not characters: 300 three-byte characters come to 900 bytes and
     * pass, while 342 come to 1026 and are refused.
     */
    private static final int MAX_TEXT_MSG_LENGTH = 1024;

    /**
     * Null until init runs; loadMessage, loadHistory, sendMessage and saveFile's reload
     * dereference it without a check, while setReadMessage checks it.
     */
    private TIMConversation conversation;
    /**
     * Last element of the most recently fetched page and the anchor for loadHistory's next page.
     * An empty page leaves it unchanged, and each successful loadMessage resets it to the end of
     * the newest page.
     */
    private TIMMessage lastMessage;

    /**
     * Set by init; fetchSessionInfo maps C2C to c2c and anything else, null included, to group.
     */
    private TIMConversationType type;
    /**
     * User or group id of the open chat, compared with the peer and group ids of incoming
     * messages; while it is null, none of those equals checks match.
     */
    private String peerId;

    /**
     * Sender ids from every page loaded so far. Nothing here clears it, so each loadMembers asks
     * for all senders seen since the presenter was created, with duplicates collapsed by the set.
     */
    private HashSet<String> members = new HashSet<>();

    @Override
    public void attachView(IChatView view) {
        super.attachView(view);
        // The view is attached before the listener is added, so getView() is already set when the
        // first onNewMessages arrives.
        addMessageListener();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Unregistering keeps incoming messages from reaching a detached view.
        removeMessageListener();
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> timMessages) {
        // Only the first element of each message is inspected
        for (TIMMessage timMessage : timMessages) {
            // Example: a message whose elements are a GroupTips Kick for peerId followed by Text
            // calls onNeedQuitWindow and never reloads, because the scan stops after index 0.
            for (int i = 0; i < timMessage.getElementCount(); i++) {
                TIMElemType elemType = timMessage.getElement(i).getType();
                // Custom belongs in this list because sendMessage puts a custom element first, so
                // messages it builds match this branch by their first element.
                if (elemType.equals(TIMElemType.Text)
                        || elemType.equals(TIMElemType.Image)
                        || elemType.equals(TIMElemType.Face)
                        || elemType.equals(TIMElemType.File)
                        || elemType.equals(TIMElemType.Location)
                        || elemType.equals(TIMElemType.Sound)
                        || elemType.equals(TIMElemType.Video)
                        || elemType.equals(TIMElemType.Custom)
                        ) {
                    // Only messages from the open conversation trigger a reload; a content
                    // element ends the scan of its message.
                    if (timMessage.getConversation().getPeer().equals(peerId)) {
                        loadMessage();
                    }
                    break;
                } else if (elemType.equals(TIMElemType.SNSTips)) {
                    TIMSNSSystemElem elem = (TIMSNSSystemElem) timMessage.getElement(i);
                    if (elem.getSubType().equals(TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND)) {
                        getView().onNeedQuitWindow();
                    }
                } else if (elemType.equals(TIMElemType.GroupTips)) {
                    TIMGroupTipsElem elem = (TIMGroupTipsElem) timMessage.getElement(i);
                    // Quit and Kick tips close the chat only when they name this group.
                    if (elem.getTipsType().equals(TIMGroupTipsType.Quit) || elem.getTipsType().equals(TIMGroupTipsType.Kick)) {
                        if (elem.getGroupId().equals(peerId)){
                            getView().onNeedQuitWindow();
                        }
                    }
                } else if (elemType.equals(TIMElemType.GroupSystem)) {
                    TIMGroupSystemElem elem = (TIMGroupSystemElem) timMessage.getElement(i);
                    TIMGroupSystemElemType subType = elem.getSubtype();
                    if (subType.equals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE)
                            || subType.equals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE)
                            || subType.equals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE)
                            || subType.equals(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE)
                            ) {
                        if (elem.getGroupId().equals(peerId)) {
                            getView().onNeedQuitWindow();
                        }
                    }
                }
                break;
            }
        }

        return false;
    }

    /**
     * Binds this presenter to the conversation with the given peer.
     * @param type C2C or group conversation
     * @param peerId user or group id of the peer
     */
    public void init(TIMConversationType type, String peerId) {
        this.type = type;
        this.peerId = peerId;
        // The SDK conversation is looked up once here and reused by every later load, send and
        // read mark.
        conversation = TIMManager.getInstance().getConversation(type, peerId);
    }


    /**
     * Fetches the newest page with a null anchor, marks the conversation read, records lastMessage
     * and the senders, then hands the converted list to the view. Member info arrives separately
     * through onLoadMembersSuccess. onNewMessages and saveFile call this again to refresh.
     */
    public void loadMessage() {
        conversation.getMessage(MAX_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                // The view hears of the failure before autoLogin runs for codes 6013 and 6014; any
                // other code only reaches the view. loadHistory, sendMessage and saveFile follow
                // the same pattern.
                getView().onLoadFail(i, s);

                if (i == 6014 || i == 6013) {
                    IMManager.autoLogin();
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                List<ChatBean> chatMessages = new ArrayList<>();
                // The conversation is marked read on every successful fetch, even an empty one,
                // before any conversion happens.
                conversation.setReadMessage();

                // On an empty page, chatMessages stays the new empty list and lastMessage keeps
                // its old value, but the view still gets onLoadSuccess.
                if (!timMessages.isEmpty()) {
                    lastMessage = timMessages.get(timMessages.size() - 1);
                    chatMessages = convert(timMessages);
                }

                for (ChatBean chatBean : chatMessages) {
                    members.add(chatBean.getSender());
                }

                loadMembers();

                getView().onLoadSuccess(chatMessages);
            }
        });
    }


    /**
     * Same flow as loadMessage, but anchored at lastMessage and without marking the conversation
     * read. Before any page has loaded, lastMessage is null, which is the same anchor loadMessage
     * passes.
     */
    public void loadHistory() {
        conversation.getMessage(MAX_COUNT, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                getView().onLoadFail(i, s);

                if (i == 6014 || i == 6013) {
                    IMManager.autoLogin();
                }
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                List<ChatBean> chatMessages = new ArrayList<>();
                if (!timMessages.isEmpty()) {
                    // Moving the anchor here is what makes repeated calls page onward instead of
                    // refetching the same ten messages.
                    lastMessage = timMessages.get(timMessages.size() - 1);
                    chatMessages = convert(timMessages);
                }

                for (ChatBean chatBean : chatMessages) {
                    members.add(chatBean.getSender());
                }

                loadMembers();

                getView().onLoadHistorySuccess(chatMessages);
            }
        });
    }


    public void sendText(String content) {
        // Null or empty text is logged and dropped, and the view gets no callback.
        if (TextUtils.isEmpty(content)) {
            Logger.e("text is empty");
            return;
        }

        byte[] content_byte = new byte[0];
        try {
            // If encoding fails, content_byte stays empty and passes the length check below.
            content_byte = content.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (content_byte.length > MAX_TEXT_MSG_LENGTH) {
            XMToast.makeText("消息太长，最多1024个字符", Toast.LENGTH_SHORT).show();
            return;
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(content);

        sendMessage(elem);
    }

    public void sendImage(String path) {
        // getFileData returns null for an empty path, a missing or zero-length file, or a read
        // failure. In that case nothing is sent and the view is not told. Only the path goes into
        // the element.
        byte[] data = getFileData(path);
        if (data != null) {
            TIMImageElem elem = new TIMImageElem();
            elem.setLevel(0);
            elem.setPath(path);
            sendMessage(elem);
        }
    }

    public void sendVoice(String path) {
        byte[] data = getFileData(path);
        if (data != null) {
            // getDuration reports milliseconds, so any recording under 1000 is logged and dropped.
            long duration = getDuration(path);
            if (duration < 1*1000) {
                Logger.e("音频时间太短");
                return;
            }
            TIMSoundElem elem = new TIMSoundElem();
            elem.setData(data);
            // Integer division gives whole seconds: 2500 ms becomes 2, and 1999 ms becomes 1.
            elem.setDuration(duration/1000);
            Log.d("TAG", "sound  size:" + data.length);
            sendMessage(elem);
        }
    }

    /**
     * Every field comes from intent extras. A missing int extra becomes 0 and a missing string
     * becomes null, and nothing is checked before sending.
     */
    public void sendVideo(Intent intent) {
        TIMVideoElem elem = new TIMVideoElem();
        TIMVideo video = new TIMVideo();
        video.setDuaration(intent.getIntExtra("duration", 0));
        video.setType(intent.getStringExtra("videoType"));
        TIMSnapshot snap = new TIMSnapshot();
        snap.setType(intent.getStringExtra("picType"));
        snap.setHeight(intent.getIntExtra("picHeight", 0));
        snap.setWidth(intent.getIntExtra("picWidth", 0));
        elem.setSnapshot(snap);
        elem.setVideo(video);
        elem.setSnapshotPath(intent.getStringExtra("picFileName"));
        elem.setVideoPath(intent.getStringExtra("videoFileName"));

        sendMessage(elem);
    }


    public void sendMessage(TIMElem elem) {
        // Declared final so the anonymous callback can pass this exact object back in onSendFail.
        final TIMMessage message = new TIMMessage();

        // Every message gets a custom element ahead of the content, carrying Gson JSON of a
        // PushExt with the chat command and a session link built from IMManager.getId(). convert
        // later drops custom elements, so they never appear as chat rows.
        TIMCustomElem customElem = new TIMCustomElem();
        try {
            PushUtil.PushExt ext = new PushUtil.PushExt();
            ext.cmd = PushUtil.PUSH_CHAT;
            ext.link = String.format("jalrodex://session?sessionId=%s", IMManager.getId());
            customElem.setExt(new Gson().toJson(ext).getBytes("UTF-8"));

            IMUserInfo imUserInfo = IMDataCenter.getInstance().getUserInfo(IMManager.getId());
            if (imUserInfo != null) {
                imUserInfo.getDisplayUserName();
            }

            int r = message.addElement(customElem);
            if (r != 0) {
                Logger.e("add custom element error:" + r);
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 encoding fails, the exception comes before addElement, so the message goes
            // out with only the content element.
            Logger.p(e);
        }

        // If the content element can't be added, the send ends quietly: no SDK call is made and
        // the view gets no callback.
        int r = message.addElement(elem);
        if (r != 0) {
            Logger.e("add element error:" + r);
            return;
        }

        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // On failure the view gets the message built here; on success it gets the message
                // the SDK returns.
                getView().onSendFail(message, i, s);

                if (i == 6014 || i == 6013) {
                    IMManager.autoLogin();
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                getView().onSendSuccess(timMessage);
            }
        });
    }

    private void addMessageListener() {
        TIMManager.getInstance().addMessageListener(this);
    }

    private void removeMessageListener() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    /**
     * Reads the whole file into memory, with the buffer sized by File.length() cast to int.
     * File.length() is 0 for a missing file, so missing and empty files both return null, as does
     * any read error.
     */
    private byte[] getFileData(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger.e("path is empty");
            return null;
        }
        File f = new File(path);
        if (f.length() == 0) {
            Logger.e("file empty!");
            return null;
        }
        byte[] buffer = new byte[(int) f.length()];

        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            dis.readFully(buffer);
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            buffer = null;
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
    }

    /**
     * Turns each non-null element of each non-deleted message into a ChatBean, skipping elements
     * that interceptMsg rejects and custom ones, so one message can yield several beans. Example:
     * a message built by sendMessage holds Custom then Text and yields only the Text bean.
     */
    public List<ChatBean> convert(List<TIMMessage> timMessages) {
        List<ChatBean> chatMessages = new ArrayList<>();
        for (TIMMessage timMessage : timMessages) {
            for (int j = 0; j < timMessage.getElementCount(); j++) {
                if (timMessage.getElement(j) == null) {
                    continue;
                }
                if (timMessage.status() == TIMMessageStatus.HasDeleted) {
                    Logger.d("message deleted");
                    continue;
                }
                if (interceptMsg(timMessage.getElement(j))) {
                    continue;
                }
                ChatBean chatBean = ChatBean.create(timMessage, j);
                if (!(chatBean.getElem() instanceof TIMCustomElem)) {
                    chatMessages.add(chatBean);
                }
            }
        }
        // The fetched page ends with the message kept as lastMessage; reversing puts that anchor
        // first in the list handed to the view.
        Collections.reverse(chatMessages);

        return chatMessages;
    }

    /**
     * Returns true for group system and group tips elements, which onNewMessages handles, so
     * convert never turns them into chat rows.
     */
    public boolean interceptMsg(TIMElem timElem) {
        TIMElemType elemType = timElem.getType();
        if (elemType.equals(TIMElemType.GroupSystem)
                || elemType.equals(TIMElemType.GroupTips)
                ) {
            return true;
        }

        return false;
    }

    /**
     * Downloads a file element's bytes into the video directory under the element's uuid, then
     * reloads the page so the view can show it. Download failures other than codes 6013 and 6014,
     * and all write errors, are only logged or printed; the view is not told.
     */
    public void saveFile(final TIMFileElem elem) {
        elem.getFile(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s) {
                if (i == 6014 || i == 6013) {
                    IMManager.autoLogin();
                }
            }

            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    File videoDir = new File(IMDataCenter.getVideoDir());
                    // mkdirs also creates missing parent directories, and it runs before the path
                    // check and the write.
                    if (!videoDir.exists()) {
                        videoDir.mkdirs();
                    }
                    String fileName = IMDataCenter.getVideoDir() + elem.getUuid();
                    // Rejects any uuid that resolves outside the directory, such as one containing
                    // ../. An IOException while resolving the paths falls through to the catch
                    // below.
                    if (!isInsideDir(videoDir, new File(fileName))) {
                        Logger.e("invalid file name: " + elem.getUuid());
                        return;
                    }
                    FileOutputStream out = new FileOutputStream(fileName);
                    out.write(bytes);
                    out.close();
                    loadMessage();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Compares canonical paths, which resolve . and .. and symbolic links. The trailing separator
     * stops sibling prefixes: with dir /data/video, /data/video2/a fails and /data/video/a passes.
     * The directory itself also fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Returns the recording length in milliseconds from the media metadata. setDataSource errors
     * on a bad path are RuntimeExceptions, caught here so the retriever is still released below.
     */
    private long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String dr = null;
        try {
            retriever.setDataSource(path);
            dr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            Logger.p(e);
        }

        try { retriever.release(); } catch (IOException e) { Logger.p(e); }

        // An unreadable duration counts as 0, so sendVoice drops the recording as too short.
        return dr == null ? 0 : Long.parseLong(dr);
    }

    /**
     * Does nothing before init, unlike the load and send methods.
     */
    public void setReadMessage() {
        if (conversation != null) {
            conversation.setReadMessage();
        }
    }

    /**
     * Sends userId as the sessionId, plus the conversation kind derived from type. On failure the
     * view gets nothing.
     */
    public void fetchSessionInfo(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", userId);
        params.put("type", TIMConversationType.C2C.equals(type) ? "c2c" : "group");

        networkRequest.get(UrlName.IM_SESSION_INFO, params, true, new NetworkCallback<IMSessionInfo>() {
            @Override
            protected void onSuccess(IMSessionInfo result) {
                getView().onFetchSessionSuccess(result);
            }

            @Override
            protected void onFail(int code, String message) {
            }
        });
    }

    /**
     * Requests user info for every collected sender id, passing an empty array when there are
     * none, and forwards the fetched map to the view as it is.
     */
    public void loadMembers() {
        IMDataCenter.getInstance().getUserInfos(members.toArray(new String[members.size()]),
                new IMDataCenter.OnFetchUserInfos() {

                    @Override
                    public void onFetched(HashMap<String, IMUserInfo> map) {
                        getView().onLoadMembersSuccess(map);
                    }
                });
    }
}
