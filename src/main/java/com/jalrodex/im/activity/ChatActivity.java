/*
 * Shows one chat conversation whose peer and kind (one-to-one or group) come from the "sessionId"
 * and "type" query parameters. onCreate finishes at once without write-storage permission;
 * otherwise init() builds the views and the presenter is initialised for that conversation.
 * Results come back through the IChatView callbacks: new messages are appended and scrolled to the
 * bottom, while pull-to-refresh history is prepended with the scroll position kept. Text and voice
 * from the InputView, and images and video posted on the EventBus, go to the presenter's send
 * methods, and each send result reloads the messages. The members map is shared with the adapter
 * and refilled in place.
 */
package com.jalrodex.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.jalrodex.common.eventBus.IMPhotoPickerEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.FileUtils;
import com.jalrodex.common.util.PermissionUtil;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.ChatAdapter;
import com.jalrodex.im.bean.ChatBean;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.IMSessionInfo;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.eventBus.ContactChangeEvent;
import com.jalrodex.im.eventBus.UserInfoCacheUpdateEvent;
import com.jalrodex.im.iView.IChatView;
import com.jalrodex.im.presenter.ChatPresenter;
import com.jalrodex.im.widget.InputView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ChatActivity extends IMBaseActivity<IChatView, ChatPresenter>
        implements IChatView,
        View.OnClickListener,
        InputView.OnInputListener, InputView.OnKeyboardChangedListener {
    /**
     * Request code checked in onActivityResult; only results under this code can close the chat.
     */
    public static final int CHAT_FRIEND_INFO = 1002;
    public static final int CHAT_TYPE_C2C = 1;
    public static final int CHAT_TYPE_GROUP = 2;
    private final String TAG = ChatActivity.class.getSimpleName();
    private RecyclerView rcv;
    private ChatAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private PtrClassicFrameLayout ptr;
    private InputView inputView;
    private String peerId;
    /**
     * Defaults to one-to-one until init() reads the "type" parameter.
     */
    private int type = CHAT_TYPE_C2C;
    /**
     * Holds the size of the last history batch, which is the index to scroll to after prepending
     * it.
     */
    private int scrollToPosition = -1;

    /**
     * The same map instance is handed to ChatAdapter in init(), so it must be refilled in place,
     * never reassigned, or the adapter would keep showing the old members.
     */
    private HashMap<String, IMUserInfo> members = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission the activity closes before init(), so the presenter is never
        // initialised.
        if (!PermissionUtil.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            finish();
        } else {
            init();
            presenter.init(type == CHAT_TYPE_C2C ? TIMConversationType.C2C : TIMConversationType.Group, peerId);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old adapter is emptied before init() replaces it with a new one for the new
        // conversation.
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Must precede init() so getIntent() returns the new intent while the session id and type
        // are read.
        setIntent(intent);
        init();
        presenter.init(type == CHAT_TYPE_C2C ? TIMConversationType.C2C : TIMConversationType.Group, peerId);
    }

    protected void init() {
        peerId = getQueryParameter("sessionId");
        // Any value other than exactly "c2c" selects a group chat.
        type = getQueryParameter("type").equals("c2c") ? CHAT_TYPE_C2C : CHAT_TYPE_GROUP;
        titleBar.setRightImage(type == CHAT_TYPE_C2C ? FileUtils.getAttrDrawable(this, R.attr.im_ic_session_user) : FileUtils.getAttrDrawable(this, R.attr.im_ic_session_group));

        ptr = findViewById(R.id.ptr);
        // Pulling down asks for older messages; the pull indicator is ended by
        // onLoadHistorySuccess or onLoadFail calling refreshComplete.
        ptr.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.loadHistory();
            }
        });
        rcv = findViewById(R.id.rcv);
        linearLayoutManager = new LinearLayoutManager(this);
        rcv.setLayoutManager(linearLayoutManager);
        adapter = new ChatAdapter(this, type == CHAT_TYPE_C2C ? TIMConversationType.C2C : TIMConversationType.Group, members);
        rcv.setAdapter(adapter);
        // Any touch on the message list closes the input panel and keyboard.
        rcv.setOnTouchListener(onTouchListener);
        inputView = findViewById(R.id.inputview);
        inputView.setOnInputListener(this);
        inputView.setKeyboardChangedListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHAT_FRIEND_INFO) {
            // The chat closes when the friend screen reports blacklisting, deletion or a switch to
            // a chat, which the friend screen opens itself.
            if (resultCode == FriendInfoActivity.FRIEND_INFO_ADD_BLACK_LIST
                    || resultCode == FriendInfoActivity.FRIEND_INFO_CHAT
                    || resultCode == FriendInfoActivity.FRIEND_INFO_DELETE) {
                finish();
            }
        }
    }

    @Override
    protected void onNewMessage() {

    }

    @Override
    protected void onIMLogin() {
        // Once IM login is reported, the title and link are fetched and the current messages
        // loaded.
        presenter.fetchSessionInfo(peerId);
        presenter.loadMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The voice player is a static field on ChatAdapter; pausing stops and releases it and
        // clears the field, so no released player stays referenced.
        if (ChatAdapter.mPlayer != null) {
            ChatAdapter.mPlayer.stop();
            ChatAdapter.mPlayer.release();
            ChatAdapter.mPlayer = null;
        }
    }

    @Override
    @NonNull
    public ChatPresenter createPresenter() {
        return new ChatPresenter();
    }

    @Override
    public void onSendSuccess(TIMMessage message) {
        // Reloading makes the sent message show up through onLoadSuccess.
        presenter.loadMessage();
    }

    @Override
    public void onSendFail(TIMMessage message, int code, String error) {
        // The list is reloaded even on failure so it matches the conversation's real state.
        XMToast.makeText(String.format("code %d %s", code, error), Toast.LENGTH_SHORT).show();
        presenter.loadMessage();
    }

    @Override
    public void onLoadSuccess(List<ChatBean> messages) {
        // After appending, the view jumps to the last index; with 30 items it scrolls to position
        // 29.
        adapter.addNew(messages);
        adapter.notifyDataSetChanged();
        ptr.refreshComplete();
        if (adapter.getItemCount() > 0) {
            linearLayoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onLoadHistorySuccess(List<ChatBean> messages) {
        adapter.addHistory(messages);
        if (adapter.getItemCount() > 0 && messages != null && messages.size() > 0) {
            // Prepending N older messages moves the former first message to index N; with 15
            // history items it now sits at 15, and scrolling there 20 px from the top keeps the
            // reader's place.
            scrollToPosition = messages.size();
            linearLayoutManager.scrollToPositionWithOffset(scrollToPosition, 20);
        }
        adapter.notifyDataSetChanged();
        ptr.refreshComplete();
    }

    @Override
    public void onLoadFail(int code, String message) {
        XMToast.makeText(String.format("code %d %s", code, message), Toast.LENGTH_SHORT).show();
        ptr.refreshComplete();
    }

    @Override
    public void onFetchSessionSuccess(final IMSessionInfo sessionInfo) {
        // The right title-bar button is wired only here, so it does nothing until session info
        // arrives.
        setTitle(sessionInfo.getName());
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriDispatcher.getInstance().dispatch(ChatActivity.this, sessionInfo.getLink());
            }
        });
    }

    @Override
    public void onNeedQuitWindow() {

    }

    @Override
    public void onLoadMembersSuccess(HashMap<String, IMUserInfo> members) {
        // Clear plus putAll keeps the map instance the adapter reads from.
        this.members.clear();
        this.members.putAll(members);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInput(InputView.InputType type, String input) {
        // VIDEO input is ignored here; video arrives as an Intent event and is sent from
        // onEvent(Intent).
        if (type == InputView.InputType.TEXT) {
            presenter.sendText(input);
        } else if (type == InputView.InputType.VOICE) {
            presenter.sendVoice(input);
        } else if (type == InputView.InputType.VIDEO) {

        }
    }

    /**
     * Returns false so the RecyclerView still receives the touch and can scroll.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override

        public boolean onTouch(View v, MotionEvent event) {

            if (inputView != null) {

                inputView.closePanelKeyboard();

            }

            return false;

        }

    };

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {

    }

    /**
     * A null event shows a failure toast; otherwise each picked path is sent as its own image
     * message, and an empty list sends nothing.
     */
    @Subscribe
    public void onEvent(IMPhotoPickerEvent event) {
        if (event == null) {
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
        } else {
            List<String> photoPaths = event.getPhotoPaths();
            if (photoPaths != null && photoPaths.size() > 0) {
                for (String path : photoPaths) {
                    presenter.sendImage(path);
                }
            }
        }
    }


    /**
     * Every Intent posted on the bus to this subscriber lands here and is passed to sendVideo.
     */
    @Subscribe
    public void onEvent(Intent data) {
        if (data == null) {
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
        } else {
            presenter.sendVideo(data);
        }
    }


    @Subscribe
    public void onEvent(UserInfoCacheUpdateEvent event) {
        // A user-info cache change refetches the session so the title and link stay current.
        presenter.fetchSessionInfo(peerId);
    }

    @Subscribe
    public void onEvent(ContactChangeEvent event) {
        // In a one-to-one chat, the screen closes as soon as the peer no longer appears in the
        // contacts list; group chats are unaffected.
        if (type == CHAT_TYPE_C2C && !IMDataCenter.getInstance().getContactsList().contains(peerId)) {
            finish();
        }
    }

    @Override
    public void onKeyboardOpen() {
        // Scrolls to the last message so it stays visible above the opened keyboard.
        if (adapter != null && adapter.getItemCount() > 0) {
            rcv.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onKeyboardClose() {

    }
}
