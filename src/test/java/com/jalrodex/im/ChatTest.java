/*
 * Drives ChatActivity end to end against TIMStandIn and the TestSupport server, between the ids
 * 10001 and 10002. Messages are seeded and checked through TIMStandIn, screens are opened through
 * UriDispatcher links, and views are tapped the way a user would tap them. Each screen opened
 * through start() is kept in screens, so tearDown can end it before IMManager.logout and stopping
 * the server. settle() is the common wait after an action, and row() scrolls a row into view
 * before it is read. The voice and video helpers find the file the recorder or camera has just
 * created, write the given bytes into it and register duration or frame metadata with
 * Robolectric's shadows.
 */
package com.jalrodex.im;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.im.activity.ChatActivity;
import com.jalrodex.im.activity.FriendInfoActivity;
import com.jalrodex.im.adapter.ChatAdapter;
import com.jalrodex.im.bean.IMDataCenter;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMStandIn;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMVideoElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private static final TIMConversationType C2C = TIMConversationType.C2C;
    /**
     * Holds the controllers of the screens started by start(), in order. The video test removes
     * and ends its player screen itself.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Granted up front so the permission checks on the voice, camera and picture paths pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            // The order pause, stop, destroy follows the activity lifecycle that Robolectric's
            // controller expects.
            screen.pause().stop().destroy();
        }
        IMManager.logout();
        TestSupport.stopServer();
    }

    @Test
    public void openAChat() {
        // Twelve messages are seeded before login. The chat first shows 10 of them, and a pull
        // loads the other 2, putting the oldest at index 0.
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
        // autoRefresh starts the pull-to-refresh without a touch gesture.
        ptr.autoRefresh();
        settle();
        assertEquals(12, list(chat).getAdapter().getItemCount());
        assertEquals("第1条", text(chat, 0));

        chat.findViewById(R.id.iv_right).performClick();
        // The icon on the right of the title opens the peer's profile link.
        assertEquals("jalrodex://userInfo?userId=10002", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void aChatOpenedWhileTheImLoginRunsLoadsWhenItEnds() {
        TIMStandIn.sendText("10002", C2C, "10001", "在吗");
        TestSupport.login();
        // as after a restart: the saved IM login runs again while the chat opens
        IMManager.autoLogin();
        ChatActivity chat = open("10002");
        assertEquals("在吗", text(chat, -1));
    }

    @Test
    public void sendTextWithEmoji() {
        TestSupport.login();
        ChatActivity chat = open("10002");
        EditText input = (EditText) chat.findViewById(R.id.et_input);
        input.setText("你好");
        // The cursor is placed at the end, so the emoji goes in after 你好.
        input.setSelection(2);
        // Cell 0 inserts the token [微笑].
        tapEmoji(chat, 0);
        chat.findViewById(R.id.tv_send).performClick();
        settle();

        TextView bubble = (TextView) row(chat, -1).findViewById(R.id.tv_chatcontent);
        assertEquals("你好[微笑]", bubble.getText().toString());
        // The 4-character token sits at offsets 2 to 6 and is drawn as one ImageSpan.
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, 6, ImageSpan.class).length);
        // The input is cleared after a send.
        assertEquals("", input.getText().toString());
        // The peer receives the token as plain text.
        assertEquals("你好[微笑]", peerLastText());
    }

    @Test
    public void receiveAMessageWhileTheChatIsOpen() {
        TestSupport.login();
        ChatActivity chat = open("10002");
        // A message arriving after the chat opens is appended at the bottom.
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
        // Following the link through UriDispatcher leads to FriendInfoActivity.
        FriendInfoActivity profile = (FriendInfoActivity) start(link(link));
        assertEquals("小红", ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());
    }

    @Test
    public void groupChatTakesItsTitleAndLinkFromTheGroupAndNamesTheSenders() {
        TestSupport.login();
        // Creates a Private group with 10002 named 周末爬山. The callbacks are empty because the group
        // id is read from TIMStandIn.groupsOf afterwards.
        TIMGroupManager.getInstance().createGroup("Private", Collections.singletonList("10002"), "周末爬山", new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String groupId) {
            }
        });
        settle();
        String group = TIMStandIn.groupsOf("10002").get(0);
        TIMStandIn.sendText("10002", TIMConversationType.Group, group, "几点出发？");
        // A type=group link opens the group conversation.
        ChatActivity chat = (ChatActivity) start(link("jalrodex://session?sessionId=" + group + "&type=group"));
        assertEquals("周末爬山", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // Group rows show the sender's nickname.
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
        // The over-limit text is refused with a toast, and nothing is added to the list.
        assertEquals("消息太长，最多1024个字符", TestSupport.toast());
        assertEquals(0, list(chat).getAdapter().getItemCount());

        // 1024 one-byte characters meet the limit exactly and are still sent.
        String most = new String(new char[1024]).replace('\0', 'a');
        input.setText(most);
        chat.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals(most, peerLastText());
    }

    @Test
    public void knownEmojiTokensShowAsImagesAndDeleteAsOne() {
        // Only [点赞] is a known token, so the single span covers offsets 0 to 4 and [不存在] stays
        // plain text.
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
        // Cell 1 inserts [大笑].
        tapEmoji(chat, 1);
        assertEquals("ab[大笑]", input.getText().toString());
        // Cell 8 deletes: the first tap removes the whole [大笑] token, and the second removes just
        // the 'b' before the cursor.
        tapEmoji(chat, 8);
        assertEquals("ab", input.getText().toString());
        tapEmoji(chat, 8);
        assertEquals("a", input.getText().toString());
    }

    @Test
    public void aFailedSendStaysMarked() {
        // The peer blocks 10001, so the send fails with code 20007.
        TIMStandIn.blacklistAdd("10002", "10001");
        TestSupport.login();
        ChatActivity chat = open("10002");
        ((EditText) chat.findViewById(R.id.et_input)).setText("还在吗");
        chat.findViewById(R.id.tv_send).performClick();
        settle();
        assertEquals("code 20007 blocked by the peer", TestSupport.toast());
        // A failed row keeps its status icon visible.
        assertEquals(View.VISIBLE, row(chat, -1).findViewById(R.id.iv_msg_status).getVisibility());
        // Nothing is stored on the peer's side.
        assertTrue(TIMStandIn.history("10002", C2C, "10001").isEmpty());
    }

    @Test
    public void sendAVoiceMessageAndTapToPlayIt() throws Exception {
        TestSupport.login();
        ChatActivity chat = open("10002");
        // These bytes are only compared back after playback copies the file.
        byte[] voice = {1, 2, 3, 4};
        // A duration metadata of 2000 ms shows as 2' on the row and arrives as a duration of 2 in
        // the sound element.
        talk(chat, voice, "2000");
        View row = row(chat, -1);
        assertEquals("2'", ((TextView) row.findViewById(R.id.tv_total_time)).getText().toString());
        assertEquals(2, ((TIMSoundElem) peerLast()).getDuration());

        // Playing copies the voice into files/ptt/tmp_ptt.amr, as the byte comparison below
        // checks.
        File played = new File(chat.getFilesDir(), "ptt/tmp_ptt.amr");
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // that source. Here it is given a 5000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        row.findViewById(R.id.rl_chat_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The player is a static field of ChatAdapter.
        assertTrue(ChatAdapter.mPlayer.isPlaying());
        assertArrayEquals(voice, Files.readAllBytes(played.toPath()));
    }

    @Test
    public void aRecordingWhoseDurationCannotBeReadIsNotSent() throws Exception {
        TestSupport.login();
        ChatActivity chat = open("10002");
        // With no duration metadata the recording is dropped, so neither the list nor the peer's
        // history gains a message.
        talk(chat, new byte[]{1, 2, 3, 4}, null);
        assertEquals(0, list(chat).getAdapter().getItemCount());
        assertTrue(TIMStandIn.history("10002", C2C, "10001").isEmpty());
    }

    @Test
    public void theAddButtonInVoiceModeOpensTheToolsAndNotTheKeyboard() {
        TestSupport.login();
        ChatActivity chat = open("10002");
        // Switches to voice mode first, then opens the + panel from that mode.
        chat.findViewById(R.id.cb_voice).performClick();
        chat.findViewById(R.id.iv_add).performClick();
        // 100 ms of looper time lets the posted panel changes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_panel_container).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.et_input).getVisibility());
        // an open keyboard would close the panel
        assertFalse(shadowOf((InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void sendImagesAndTapOneForTheOriginal() throws Exception {
        // The picture goes into the app's external pictures folder, where the picker looks.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        TestSupport.login();
        ChatActivity chat = open("10002");
        sendPhoto(chat);
        settle();
        ImageView image = (ImageView) row(chat, -1).findViewById(R.id.iv_chat_item_content);
        // The row shows the 40-pixel-wide picture.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertTrue(peerLast() instanceof TIMImageElem);

        image.performClick();
        settle();
        Intent browser = shadowOf(chat).getNextStartedActivity();
        assertEquals(BrowserImageActivity.class.getName(), browser.getComponent().getClassName());
        // The browser gets a path whose bytes equal the original PNG.
        String original = browser.getStringArrayListExtra("filePath").get(0);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(original).toPath()));
    }

    @Test
    public void aFailedImageOpensNothingWhenTapped() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        TestSupport.login();
        ChatActivity chat = open("10002");
        // The first send succeeds, then the peer blocks 10001, so the second send fails and
        // becomes the last row.
        for (int i = 0; i < 2; i++) {
            sendPhoto(chat);
            settle();
            // the second one is sent after the peer blocked us
            TIMStandIn.blacklistAdd("10002", "10001");
        }
        assertFailedRowOpensNothing(chat);
    }

    @Test
    public void sendAVideoAndTapToPlayIt() throws Exception {
        TestSupport.login();
        ChatActivity chat = open("10002");
        // These bytes are only compared back after the round trip.
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        Activity camera = recordVideo(chat, clip);
        // The second tap on record ends the recording and finishes the camera screen.
        assertTrue(camera.isFinishing());
        settle();
        TIMVideoElem sent = (TIMVideoElem) peerLast();
        assertEquals("mp4", sent.getVideoInfo().getType());

        row(chat, -1).findViewById(R.id.iv_chat_item_content).performClick();
        settle();
        Intent play = shadowOf(chat).getNextStartedActivity();
        String path = play.getStringExtra("filePath");
        // The file to play sits in IMDataCenter's video dir and holds the recorded bytes.
        assertEquals(new File(IMDataCenter.getVideoDir()), new File(path).getParentFile());
        assertArrayEquals(clip, Files.readAllBytes(new File(path).toPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the MediaPlayer that the player screen creates.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
                player[0] = p;
            }
        });
        Activity screen = start(play);
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.sf_video);
        // The fake surface holder never creates a surface, so its callbacks are called by hand,
        // and that is what starts playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(player[0].isPlaying());
        // a file with no picture, or a size not known yet, is reported as 0 x 0
        ((MediaPlayer.OnVideoSizeChangedListener) screen).onVideoSizeChanged(player[0], 0, 0);
        surface.performClick();
        // Ended here and removed from screens so tearDown does not end it again. After destroy the
        // player is expected to be in the END state.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void aFailedVideoPlaysNothingWhenTapped() throws Exception {
        TestSupport.login();
        ChatActivity chat = open("10002");
        for (int i = 0; i < 2; i++) {
            recordVideo(chat, new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
            settle();
            // the second one is sent after the peer blocked us
            TIMStandIn.blacklistAdd("10002", "10001");
        }
        assertFailedRowOpensNothing(chat);
    }

    /** The last row shows that it failed to send, and tapping its content opens no screen. */
    private static void assertFailedRowOpensNothing(ChatActivity chat) {
        assertEquals(View.VISIBLE, row(chat, -1).findViewById(R.id.iv_msg_status).getVisibility());
        // Taps the content of the failed row, which must not start any screen.
        row(chat, -1).findViewById(R.id.iv_chat_item_content).performClick();
        settle();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    private ChatActivity open(String peer) {
        return (ChatActivity) start(link("jalrodex://session?sessionId=" + peer + "&type=c2c"));
    }

    private static Intent link(String uri) {
        // Builds the intent against the application context, as the dispatcher would for any
        // caller.
        return UriDispatcher.getInstance().getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse(uri));
    }

    /** Starts the screen of the intent; tearDown ends it, so that it leaves the EventBus and the IM listeners. */
    private Activity start(Intent intent) {
        try {
            // The class is resolved from the intent's component name, and setup() runs create,
            // start and resume.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            // Added before settle, so tearDown still ends the screen if a later step fails.
            screens.add(screen);
            settle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for HTTP, the IM stand-in's answers and the list's redraws. */
    private static void settle() {
        TestSupport.waitHttp();
        // One second of looper time sits between two HTTP waits, since work on either side can
        // start more on the other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitHttp();
    }

    private static RecyclerView list(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.rcv);
    }

    /** The row at position (from the end if negative), scrolled into view. */
    private static View row(ChatActivity chat, int position) {
        RecyclerView rcv = list(chat);
        // For example, -1 with 12 items gives position 11.
        int p = position < 0 ? rcv.getAdapter().getItemCount() + position : position;
        rcv.scrollToPosition(p);
        // Layout has to run after the scroll, because findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rcv.findViewHolderForAdapterPosition(p).itemView;
    }

    private static String text(ChatActivity chat, int position) {
        return ((TextView) row(chat, position).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    /** Opens the emoji panel and taps cell i of its first page. */
    private static void tapEmoji(ChatActivity chat, int i) {
        // The click is skipped when the panel is already showing, as for consecutive taps.
        if (chat.findViewById(R.id.ll_panel_container).getVisibility() != View.VISIBLE) {
            chat.findViewById(R.id.iv_emoji).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The first child of the emoji pager is taken as its first page.
        GridView page = (GridView) ((ViewGroup) chat.findViewById(R.id.emoji_viewpager)).getChildAt(0);
        page.performItemClick(page.getChildAt(i), i, i);
    }

    /** Opens the + panel, taps tool i and starts the screen it asks for. */
    private Activity openTool(ChatActivity chat, int i) {
        chat.findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView tools = (GridView) ((ViewGroup) chat.findViewById(R.id.add_viewpager)).getChildAt(0);
        tools.getChildAt(i).performClick();
        // The tool starts its screen with startActivity, and that intent is replayed through
        // start() so tearDown ends the screen.
        return start(shadowOf(chat).getNextStartedActivity());
    }

    /** Holds 按住 说话 for over a second; the microphone gives the recorder the bytes, of the duration given (if any). */
    private static void talk(ChatActivity chat, byte[] voice, String duration) throws Exception {
        chat.findViewById(R.id.cb_voice).performClick();
        View talk = chat.findViewById(R.id.tv_voice);
        List<File> before = recordings();
        // Pressing starts a recording that creates a record_tmp file in the temp dir, found by
        // diffing the listing before and after.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        List<File> now = recordings();
        now.removeAll(before);
        // deleteOnExit keeps these temp files from piling up across runs.
        now.get(0).deleteOnExit();
        Files.write(now.get(0).toPath(), voice);
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(now.get(0).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
        settle();
    }

    /** Picks the first photo in the tools' picker and sends it. */
    private void sendPhoto(ChatActivity chat) {
        Activity picker = openTool(chat, 0);
        GridView photos = (GridView) picker.findViewById(R.id.gv_photos);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        picker.findViewById(R.id.tv_right).performClick();
    }

    /** Records a 3-second video from the chat's tools: the camera gives the recorder the bytes. Returns the camera screen. */
    private Activity recordVideo(ChatActivity chat, byte[] clip) throws Exception {
        Activity camera = openTool(chat, 1);
        File dir = new File(IMDataCenter.getVideoDir());
        // Arrays.asList is fixed-size, so the after-listing is copied into an ArrayList for
        // removeAll.
        List<File> before = Arrays.asList(dir.listFiles());
        // The first tap starts recording and creates the file, and the second tap below stops it.
        camera.findViewById(R.id.tv_record).performClick();
        List<File> now = new ArrayList<>(Arrays.asList(dir.listFiles()));
        now.removeAll(before);
        Files.write(now.get(0).toPath(), clip);
        // A frame and a 3000 ms duration are registered so the thumbnail and length can be read
        // from the file.
        ShadowMediaMetadataRetriever.addFrame(now.get(0).getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(now.get(0).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        camera.findViewById(R.id.tv_record).performClick();
        return camera;
    }

    /** The voice recorder's files, in the temp folder. */
    private static List<File> recordings() {
        File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles();
        List<File> r = new ArrayList<>();
        for (File f : files) {
            if (f.getName().startsWith("record_tmp")) {
                r.add(f);
            }
        }
        return r;
    }

    private static TIMElem peerLast() {
        // Messages stored for 10002's conversation with 10001. The last element of the last
        // message is returned.
        List<TIMMessage> history = TIMStandIn.history("10002", C2C, "10001");
        TIMMessage last = history.get(history.size() - 1);
        // getElementCount returns a long, so it is cast to int for getElement.
        return last.getElement((int) last.getElementCount() - 1);
    }

    private static String peerLastText() {
        return ((TIMTextElem) peerLast()).getText();
    }
}
