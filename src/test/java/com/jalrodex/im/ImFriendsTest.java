/*
 * Robolectric tests for the friend screens: account search, the profile page, deleting a friend,
 * friend requests with a remark, accepting a request from its notification, the blacklist, paging
 * through friend requests, and a failed refresh. setUp starts the StubServer and keeps it in a
 * field, so tests can inject requests through its imFriends or stop it to cut the network. setUp
 * also resets PushUtil.friendApplyCount so a count from one test can't leak into the next, then
 * logs in with the default account. The helpers lay RecyclerViews out by hand (row) and read the
 * custom messages the IM admin account sends from TIMStandIn history (lastAdminMessage).
 */
package com.jalrodex.im;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalrodex.TestSupport;
import com.jalrodex.common.widget.PtrRecyclerView;
import com.jalrodex.im.activity.AddFriendInfoActivity;
import com.jalrodex.im.activity.AddNewFriendsActivity;
import com.jalrodex.im.activity.BlackListActivity;
import com.jalrodex.im.activity.FriendInfoActivity;
import com.jalrodex.im.activity.NewFriendsActivity;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.utils.PushUtil;
import com.jalrodex.stub.server.StubServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImFriendsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // A static counter, so it outlives each test unless reset here.
        PushUtil.friendApplyCount = 0;
        TestSupport.login();
    }

    @After
    public void tearDown() {
        IMManager.logout();
        TestSupport.stopServer();
    }

    @Test
    public void searchUserByAccount() {
        AddNewFriendsActivity screen = TestSupport.open("jalrodex://addNewFriend");
        RecyclerView results = search(screen, "13800138001");
        // Row 0 holds the search box (see search), so one hit gives two items.
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("小红", text(row(results, 1), R.id.tv_friend_name));
        assertEquals("帐号：10002", text(row(results, 1), R.id.tv_friend_id));
        // a tap on 添加 reaches the row, which opens the profile
        View add = row(results, 1).findViewById(R.id.btn_add_friend);
        // The centre of the add button, in the row's own coordinates, since getLeft and getTop are
        // relative to the row.
        float x = add.getLeft() + add.getWidth() / 2f, y = add.getTop() + add.getHeight() / 2f;
        // Down and up are sent to the row, so its own touch handling decides who gets the tap; the
        // test expects the profile to open.
        row(results, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        row(results, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getDataString().endsWith("=10002"));
    }

    @Test
    public void profileOfAFriendShowsThemAndSendsMessage() throws Exception {
        FriendInfoActivity profile = profile("10002");
        assertEquals("小红", text(profile.getWindow().getDecorView(), R.id.tv_nick_name));
        assertEquals("聊天号:10002", text(profile.getWindow().getDecorView(), R.id.tv_id));
        // The sex icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_female, shadowOf(((ImageView) profile.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        // The flipper shows child 0 (send message) for a friend and child 1 (add) for anyone else.
        assertEquals(0, flipper(profile).getDisplayedChild());
        // An ARGB pixel of the avatar once loaded; see shownColour.
        assertEquals(0xFFE86A92, shownColour((ImageView) profile.findViewById(R.id.iv_avatar)));
        profile.findViewById(R.id.tv_send_msg).performClick();
        assertEquals("jalrodex://session?sessionId=10002&type=c2c", shadowOf(profile).getNextStartedActivity().getDataString());
        // The profile finishes after starting the session.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void profileDeleteFriendEndsItForBoth() {
        FriendInfoActivity profile = profile("10002");
        profile.findViewById(R.id.tv_delete_friend).performClick();
        // Here the dialog's negative button is the one the test expects to confirm the deletion.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(profile.isFinishing());
        assertEquals(Collections.emptyList(), TIMStandIn.friendsOf("10001"));
        assertEquals(Collections.emptyList(), TIMStandIn.friendsOf("10002"));
        // The local contact cache drops the friend too.
        assertFalse(IMDataCenter.getInstance().getContactsList().contains("10002"));
        // The other user gets a custom admin message: the text, then the JSON extra with cmd and
        // link.
        assertEquals("小明解除了与你的好友关系 {\"cmd\":10002,\"link\":\"jalrodex://userInfo?userId=10001\"}", lastAdminMessage("10002"));
    }

    @Test
    public void sendFriendRequestWithRemark() {
        // Unfriends first, so the profile offers add.
        TIMStandIn.removeFriend("10001", "10002");
        FriendInfoActivity profile = profile("10002");
        assertEquals(1, flipper(profile).getDisplayedChild());
        profile.findViewById(R.id.tv_add).performClick();
        // Built from the intent the profile started.
        AddFriendInfoActivity add = Robolectric.buildActivity(AddFriendInfoActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_user_info)).setText("我是小明");
        add.findViewById(R.id.tv_right).performClick();
        TestSupport.waitHttp();
        assertEquals("好友请求已发送！", TestSupport.toast());
        assertTrue(add.isFinishing());
        assertEquals("小明请求添加你为好友 {\"cmd\":10000,\"link\":\"jalrodex://newFriends\"}", lastAdminMessage("10002"));

        // Switches to 10002's account to view the incoming request.
        IMManager.logout();
        TestSupport.login("13800138001", "123456");
        NewFriendsActivity requests = TestSupport.open("jalrodex://newFriends");
        View row = row(list(requests), 0);
        assertEquals("小明", text(row, R.id.friend_name));
        assertEquals("我是小明", text(row, R.id.tv_content));
    }

    @Test
    public void newFriendsAcceptRequest() throws Exception {
        TIMStandIn.removeFriend("10001", "10002");
        // The stub server delivers a request from 10002 to 10001 with a remark; settle lets the
        // push become a notification.
        server.imFriends.apply("10002", "10001", "我是小红");
        settle();
        Notification n = notifications().get(0);
        assertEquals("小红请求添加你为好友", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's PendingIntent keeps the deep link that opens the requests screen.
        NewFriendsActivity requests = TestSupport.open(shadowOf(n.contentIntent).getSavedIntent().getDataString());
        View row = row(list(requests), 0);
        assertEquals("小红", text(row, R.id.friend_name));
        row.findViewById(R.id.tv_accept_friend).performClick();
        settle();
        // The button's text changes in place once the request is accepted.
        assertEquals("已添加", text(row, R.id.tv_accept_friend));
        assertEquals(Collections.singletonList("10002"), TIMStandIn.friendsOf("10001"));
        assertEquals(Collections.singletonList("10001"), TIMStandIn.friendsOf("10002"));
        assertTrue(IMDataCenter.getInstance().getContactsList().contains("10002"));
        assertEquals("小明同意了你的好友请求 {\"cmd\":10001,\"link\":\"jalrodex://userInfo?userId=10001\"}", lastAdminMessage("10002"));
    }

    @Test
    public void blackListOnFromProfileAndOffAgain() {
        FriendInfoActivity profile = profile("10002");
        profile.findViewById(R.id.tb_set_black).performClick();
        // Here the positive button confirms blacklisting.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("10002"), TIMStandIn.blacklistOf("10001"));
        // Blacklisting also removes the friend, so the flipper falls back to add.
        assertEquals(Collections.emptyList(), TIMStandIn.friendsOf("10001"));
        assertEquals(1, flipper(profile).getDisplayedChild());

        BlackListActivity blackList = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        TestSupport.waitHttp();
        ListView rows = (ListView) blackList.findViewById(R.id.lv_new_friends);
        assertEquals("小红", text(rows.getChildAt(0), R.id.tv_name));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The blacklist row's tap starts the profile deep link, which is reopened here.
        profile = TestSupport.open(shadowOf(blackList).getNextStartedActivity().getDataString());
        SwitchCompat black = (SwitchCompat) profile.findViewById(R.id.tb_set_black);
        assertTrue(black.isChecked());
        black.performClick();
        // Turning the switch off asks again; confirming empties the blacklist.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), TIMStandIn.blacklistOf("10001"));
    }

    @Test
    public void searchAsksForAnAccountAndFindsNoOneForAnUnknownOne() {
        AddNewFriendsActivity screen = TestSupport.open("jalrodex://addNewFriend");
        // A lone space counts as no account.
        search(screen, " ");
        assertEquals("请输入要查找的帐号!", TestSupport.toast());
        // An unknown account leaves only the search-box row.
        assertEquals(1, search(screen, "99999").getAdapter().getItemCount());
        // Searching one's own account yields a row whose tap is refused with a toast.
        row(search(screen, "10001"), 1).performClick();
        assertEquals("不能加自己为好友!", TestSupport.toast());
    }

    @Test
    public void ownProfileHidesTheActions() {
        FriendInfoActivity profile = profile("10001");
        assertEquals("小明", text(profile.getWindow().getDecorView(), R.id.tv_nick_name));
        assertEquals(R.drawable.ic_male, shadowOf(((ImageView) profile.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
        // Both the blacklist row and the flipper are hidden on one's own profile.
        assertFalse(profile.findViewById(R.id.rl_friend_info_black_list).isShown());
        assertFalse(flipper(profile).isShown());
    }

    @Test
    public void addingABlacklistedUserTakesThemOffTheListFirst() {
        TIMStandIn.blacklistAdd("10001", "10002");
        FriendInfoActivity profile = profile("10002");
        assertEquals(1, flipper(profile).getDisplayedChild());
        // Add first takes the user off the blacklist over HTTP, then starts AddFriendInfoActivity.
        profile.findViewById(R.id.tv_add).performClick();
        TestSupport.waitHttp();
        assertEquals(Collections.emptyList(), TIMStandIn.blacklistOf("10001"));
        assertEquals(AddFriendInfoActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRemovalBeforeAddingLeavesTheSwitchAsking() {
        TIMStandIn.blacklistAdd("10001", "10002");
        FriendInfoActivity profile = profile("10002");
        server.stop(); // no network from here on
        profile.findViewById(R.id.tv_add).performClick();
        TestSupport.waitHttp();
        // With the removal failed, the switch still reads as on, so tapping it brings up a confirm
        // dialog again.
        profile.findViewById(R.id.tb_set_black).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void requestToAFriendIsRefused() {
        // This screen takes a userID extra; no request should be sent to someone who is already a
        // friend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendInfoActivity.class).putExtra("userID", "10002");
        AddFriendInfoActivity add = Robolectric.buildActivity(AddFriendInfoActivity.class, intent).setup().get();
        add.findViewById(R.id.tv_right).performClick();
        TestSupport.waitHttp();
        assertEquals("对方已是你的好友", TestSupport.toast());
        // The screen stays open after the refusal.
        assertFalse(add.isFinishing());
    }

    @Test
    public void newFriendsPagesWithoutRepeats() throws Exception {
        TIMStandIn.removeFriend("10001", "10002");
        // Eleven requests whose remarks run from 第1次 to 第11次.
        for (int i = 1; i <= 11; i++) {
            server.imFriends.apply("10002", "10001", "第" + i + "次");
        }
        NewFriendsActivity requests = TestSupport.open("jalrodex://newFriends");
        RecyclerView rows = list(requests);
        // The first page holds 10, newest first.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("第11次", text(row(rows, 0), R.id.tv_content));
        // Pulling up loads the next page: 1 more row, the oldest.
        requests.onPullUp();
        TestSupport.waitHttp();
        assertEquals(11, rows.getAdapter().getItemCount());
        assertEquals("第1次", text(row(rows, 10), R.id.tv_content));
        // A pull past the end adds nothing and repeats no rows.
        requests.onPullUp();
        TestSupport.waitHttp();
        assertEquals(11, rows.getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshOfNewFriendsEndsThePull() {
        NewFriendsActivity requests = TestSupport.open("jalrodex://newFriends");
        PtrFrameLayout ptr = (PtrFrameLayout) requests.findViewById(R.id.ptr);
        // Zero close durations let the header close at once, so isRefreshing reflects the outcome
        // straight away.
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        server.stop(); // no network from here on
        // Starts a refresh with no network; the failure must still end the pull.
        ptr.autoRefresh();
        settle();
        assertFalse(ptr.isRefreshing());
    }

    private static FriendInfoActivity profile(String userId) {
        return TestSupport.open("jalrodex://userInfo?userId=" + userId);
    }

    private static ViewFlipper flipper(Activity a) {
        return (ViewFlipper) a.findViewById(R.id.vf);
    }

    /** Types into the search box and presses the keyboard's search key; returns the result list. */
    private static RecyclerView search(AddNewFriendsActivity screen, String text) {
        RecyclerView list = ((PtrRecyclerView) screen.findViewById(R.id.lv_friends)).getRefreshContentView();
        EditText box = (EditText) row(list, 0).findViewById(R.id.et_search_user);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitHttp();
        return list;
    }

    private static RecyclerView list(NewFriendsActivity screen) {
        return ((PtrRecyclerView) screen.findViewById(R.id.ptr)).getRefreshContentView();
    }

    /** The view of one row, after laying the list out. */
    private static View row(RecyclerView list, int position) {
        // Gives the list a fixed 480 × 2000 px size and lays it out, so its rows are bound and can
        // be found by adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Colour of the picture Picasso puts into the view (its batches wait on the clock). */
    private static int shownColour(ImageView view) throws InterruptedException {
        // Up to 100 rounds, each moving the looper clock 50 ms and sleeping 20 ms of real time for
        // the background load: at most 5 s of looper time and about 2 s of waiting.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Reads pixel (1, 1) of the bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void answerDialog(int button) {
        // The latest dialog is expected to be a support AlertDialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(button).performClick();
        // Waits for the HTTP the button starts.
        TestSupport.waitHttp();
    }

    /** desc and ext of the latest message the IM administrator sent to user. */
    private static String lastAdminMessage(String user) {
        List<TIMMessage> h = TIMStandIn.history(user, TIMConversationType.C2C, TIMStandIn.ADMIN);
        TIMCustomElem e = (TIMCustomElem) h.get(h.size() - 1).getElement(0);
        // The extra bytes are decoded as UTF-8 and joined to desc with one space.
        return e.getDesc() + " " + new String(e.getExt(), StandardCharsets.UTF_8);
    }

    private static void settle() {
        TestSupport.waitHttp();
        // Same as the group tests: HTTP, one second of looper time, then HTTP again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitHttp();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted through the NotificationManager, as recorded by its
        // Robolectric shadow.
        return shadowOf(nm).getAllNotifications();
    }
}
