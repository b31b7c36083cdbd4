package com.jalrodex.im;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.im.activity.ChatActivity;
import com.jalrodex.im.activity.FriendInfoActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMMessage;
import com.tencent.TIMStandIn;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final TIMConversationType C2C = TIMConversationType.C2C;

    @Before
    public void setUp() {
        TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        IMManager.logout();
        TestSupport.stopServer();
    }

    @Test
    public void openAChat() {
        for (int i = 1; i <= 12; i++) {
            TIMStandIn.sendText("10002", C2C, "10001", "第" + i + "条");
        }
        TestSupport.login();
        ChatActivity chat = open("10002");
        assertEquals("小红", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(10, list(chat).getAdapter().getItemCount());
        assertEquals("第12条", text(chat, -1));

        PtrFrameLayout ptr = (PtrFrameLayout) chat.findViewById(R.id.ptr);
        // a pull without its animations, which never end under a paused clock
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.autoRefresh();
        settle();
        assertEquals(12, list(chat).getAdapter().getItemCount());
        assertEquals("第1条", text(chat, 0));

        chat.findViewById(R.id.iv_right).performClick();
        assertEquals("jalrodex://userInfo?userId=10002", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void sendTextWithEmoji() {
        TestSupport.login();
        ChatActivity chat = open("10002");
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("你好");
        input.setSelection(2);
        tapEmoji(chat, 0);
        chat.findViewById(R.id.tv_send).performClick();
        settle();

        TextView bubble = (TextView) row(chat, -1).findViewById(R.id.tv_chatcontent);
        assertEquals("你好[微笑]", bubble.getText().toString());
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, 6, ImageSpan.class).length);
        assertEquals("", input.getText().toString());
        assertEquals("你好[微笑]", peerLastText());
    }

    @Test
    public void receiveAMessageWhileTheChatIsOpen() {
        TestSupport.login();
        ChatActivity chat = open("10002");
        TIMStandIn.sendText("10002", C2C, "10001", "晚上见");
        settle();
        assertEquals("晚上见", text(chat, -1));
    }

    @Test
    public void tapASendersAvatarOpensTheirProfile() {
        TIMStandIn.sendText("10002", C2C, "10001", "在吗");
        TestSupport.login();
        ChatActivity chat = open("10002");
        row(chat, -1).findViewById(R.id.iv_avatar).performClick();
        String link = shadowOf(chat).getNextStartedActivity().getDataString();
        assertEquals("jalrodex://userInfo?userId=10002", link);
        FriendInfoActivity profile = TestSupport.open(link);
        assertEquals("小红", ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());
    }

    @Test
    public void groupChatTakesItsTitleAndLinkFromTheGroupAndNamesTheSenders() {
        TestSupport.login();
        TIMGroupManager.getInstance().createGroup("Private", Collections.singletonList("10002"), "周末爬山", new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String groupId) {
            }
        });
        settle();
        String group = TIMStandIn.groupsOf("10002").get(0);
        TIMStandIn.sendText("10002", TIMConversationType.Group, group, "几点出发？");
        ChatActivity chat = TestSupport.open("jalrodex://session?sessionId=" + group + "&type=group");
        settle();
        assertEquals("周末爬山", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("小红", ((TextView) row(chat, -1).findViewById(R.id.tv_username)).getText().toString());
        chat.findViewById(R.id.iv_right).performClick();
        assertEquals("jalrodex://groupInfo?groupId=" + group, shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void textUpTo1024BytesIsSentAndLongerIsRefused() {
        TestSupport.login();
        ChatActivity chat = open("10002");
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        // 342 Chinese characters are 1026 bytes in UTF-8
        input.setText(new String(new char[342]).replace('\0', '长'));
        chat.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals("消息太长，最多1024个字符", TestSupport.toast());
        assertEquals(0, list(chat).getAdapter().getItemCount());

        String most = new String(new char[1024]).replace('\0', 'a');
        input.setText(most);
        chat.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals(most, peerLastText());
    }

    @Test
    public void knownEmojiTokensShowAsImagesAndDeleteAsOne() {
        TIMStandIn.sendText("10002", C2C, "10001", "[点赞]好[不存在]");
        TestSupport.login();
        ChatActivity chat = open("10002");
        Spanned text = (Spanned) ((TextView) row(chat, -1).findViewById(R.id.tv_chatcontent)).getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(4, text.getSpanEnd(spans[0]));

        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("ab");
        input.setSelection(2);
        tapEmoji(chat, 1);
        assertEquals("ab[大笑]", input.getText().toString());
        tapEmoji(chat, 8);
        assertEquals("ab", input.getText().toString());
        tapEmoji(chat, 8);
        assertEquals("a", input.getText().toString());
    }

    @Test
    public void aFailedSendStaysMarked() {
        TIMStandIn.blacklistAdd("10002", "10001");
        TestSupport.login();
        ChatActivity chat = open("10002");
        ((EditText) chat.findViewById(R.id.et_input)).setText("还在吗");
        chat.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals("code 20007 blocked by the peer", TestSupport.toast());
        assertEquals(View.VISIBLE, row(chat, -1).findViewById(R.id.iv_msg_status).getVisibility());
        assertTrue(TIMStandIn.history("10002", C2C, "10001").isEmpty());
    }

    private static ChatActivity open(String peer) {
        ChatActivity chat = TestSupport.open("jalrodex://session?sessionId=" + peer + "&type=c2c");
        settle();
        return chat;
    }

    /** Waits for HTTP, the IM stand-in's answers and the list's redraws. */
    private static void settle() {
        TestSupport.waitHttp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitHttp();
    }

    private static RecyclerView list(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.rcv);
    }

    /** The row at position (from the end if negative), scrolled into view. */
    private static View row(ChatActivity chat, int position) {
        RecyclerView rcv = list(chat);
        int p = position < 0 ? rcv.getAdapter().getItemCount() + position : position;
        rcv.scrollToPosition(p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rcv.findViewHolderForAdapterPosition(p).itemView;
    }

    private static String text(ChatActivity chat, int position) {
        return ((TextView) row(chat, position).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    /** Opens the emoji panel and taps cell i of its first page. */
    private static void tapEmoji(ChatActivity chat, int i) {
        if (chat.findViewById(R.id.ll_panel_container).getVisibility() != View.VISIBLE) {
            chat.findViewById(R.id.iv_emoji).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        GridView page = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.emoji_viewpager)).getChildAt(0);
        page.performItemClick(page.getChildAt(i), i, i);
    }

    private static String peerLastText() {
        List<TIMMessage> history = TIMStandIn.history("10002", C2C, "10001");
        TIMMessage last = history.get(history.size() - 1);
        TIMElem e = last.getElement((int) last.getElementCount() - 1);
        return ((TIMTextElem) e).getText();
    }
}
