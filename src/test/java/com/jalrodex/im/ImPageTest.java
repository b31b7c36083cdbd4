/*
 * Drives the main screen's chat and contacts pages under Robolectric against StubServer and
 * TIMStandIn. The tests check that IM login follows the app's login and logout, and that recent
 * chats, contacts and the plus popup lead to the right screens. They also check that messages
 * arriving while the screen is in the background become notifications. Each test logs in through
 * TestSupport and opens MainActivity through the app's own URI dispatch. After any step that
 * starts HTTP or IM work, settle lets replies and delayed list redraws land before the assertions
 * read the views.
 */
package com.jalrodex.im;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.app.MainActivity;
import com.jalrodex.common.eventBus.LogoutEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.im.activity.AddNewFriendsActivity;
import com.jalrodex.im.activity.BlackListActivity;
import com.jalrodex.im.activity.GroupListActivity;
import com.jalrodex.im.activity.NewFriendsActivity;
import com.jalrodex.im.activity.RaiseGroupChatActivity;
import com.jalrodex.im.bean.RecentBean;
import com.jalrodex.im.utils.PushUtil;
import com.jalrodex.stub.server.StubServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMStandIn;
import com.tencent.TIMValueCallBack;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImPageTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // friendApplyCount is a static counter, so it is zeroed here; a count left by an earlier
        // test would otherwise carry into this one.
        PushUtil.friendApplyCount = 0;
    }

    @After
    public void tearDown() {
        // IM is logged out before the server stops, so the next test begins with no IM user.
        IMManager.logout();
        TestSupport.stopServer();
    }

    @Test
    public void imLogsInAfterTheAppsLoginAndOutAfterItsLogout() {
        // The message is queued before anyone logs in, so it must show up only once IM has logged
        // in.
        TIMStandIn.sendText("10002", TIMConversationType.C2C, "10001", "在吗");
        TestSupport.login();
        // Logging IM out right after the app's login leaves the app logged in but IM out, so the
        // recent list opened next must be empty.
        IMManager.logout();
        MainActivity main = openMain().get();
        assertEquals(0, recents(main).getCount());

        TestSupport.login();
        // settle lets the IM login and the conversation load finish before the list is read.
        settle();
        assertEquals("10001", TIMManager.getInstance().getLoginUser());
        assertEquals("小红", text(recents(main), 0, R.id.tv_name));

        // Posting LogoutEvent on the default EventBus is the app-wide logout; no settle follows,
        // so IM must drop its user while the event is delivered.
        EventBus.getDefault().post(new LogoutEvent());
        assertFalse(IMManager.isLogin());
        assertEquals("", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void recentChatsShowOneRowPerConversation() throws Exception {
        TIMStandIn.sendText("10002", TIMConversationType.C2C, "10001", "在吗");
        TestSupport.login();
        // The callbacks are left empty because the group's id is read back later through groupOf.
        TIMGroupManager.getInstance().createGroup("Private", Collections.singletonList("10002"), "周末爬山", new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String groupId) {
            }
        });
        MainActivity main = openMain().get();
        ListView list = recents(main);
        // Two rows: the direct chat with 10002 and the new group.
        assertEquals(2, list.getCount());

        // Sleeping one real second stamps the group message later than the direct one, so the
        // newest-first list puts the group at row 0.
        Thread.sleep(1000);
        TIMStandIn.sendText("10002", TIMConversationType.Group, groupOf("10002"), "几点出发？");
        settle();
        assertEquals("周末爬山", text(list, 0, R.id.tv_name));
        assertEquals("几点出发？", text(list, 0, R.id.tv_content));
        assertEquals("小红", text(list, 1, R.id.tv_name));
        assertEquals("在吗", text(list, 1, R.id.tv_content));
        assertEquals("1", text(list, 1, R.id.tv_unread));
        assertEquals(server.accounts.userById("10002").avatar, ((RecentBean) list.getItemAtPosition(1)).getAvatar());
        // Nothing is notified while the main screen is in the foreground; the background case is
        // covered further down.
        assertTrue(notifications().isEmpty());

        // Tapping a row opens the session through a URI that carries the peer id and conversation
        // type.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("jalrodex://session?sessionId=10002&type=c2c", shadowOf(main).getNextStartedActivity().getDataString());
        // A long press shows a dialog whose negative button deletes the conversation, taking its
        // local history with it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, list.getCount());
        assertEquals(0, TIMStandIn.history("10001", TIMConversationType.C2C, "10002").size());
    }

    @Test
    public void contactsListFriendsByInitialAndOpenTheirScreens() {
        TestSupport.login();
        MainActivity main = openMain().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        ListView list = (ListView) main.findViewById(R.id.list_contacts);
        // Four rows: three fixed entries followed by the only friend, 10002, filed under the
        // header X.
        assertEquals(4, list.getCount());
        assertEquals("小红", text(list, 3, R.id.friend_name));
        assertEquals("X", text(list, 3, R.id.tv_header));

        View sideBar = main.findViewById(R.id.sidebar_contacts);
        // A touch-down at this height on the sidebar is expected to land on X. The sidebar shows
        // that letter in its dialog and selects the first row under that header.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, sideBar.getHeight() * 23.5f / 27, 0));
        assertEquals("X", ((TextView) main.findViewById(R.id.sidebar_dialog)).getText().toString());
        assertEquals(3, list.getSelectedItemPosition());

        Class<?>[] screens = {NewFriendsActivity.class, GroupListActivity.class, BlackListActivity.class};
        // The three fixed rows each start their activity by class, while the friend row below
        // opens user info by URI.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals("jalrodex://userInfo?userId=10002", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void plusPopupOpensGroupCreationAndFriendSearch() {
        TestSupport.login();
        MainActivity main = openMain().get();
        int[] items = {R.id.tv_group, R.id.tv_friend};
        Class<?>[] screens = {RaiseGroupChatActivity.class, AddNewFriendsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The popup is shown again for each item, so each tap goes to a freshly shown popup
            // window.
            main.findViewById(R.id.iv_more).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void notificationsInTheBackgroundOpenTheChatOrTheAdminLink() {
        TestSupport.login();
        ActivityController<MainActivity> main = openMain();
        // Pausing and stopping puts the activity in the background, the state in which incoming
        // messages raise notifications.
        main.pause().stop();
        TIMStandIn.sendText("10002", TIMConversationType.C2C, "10001", "晚上见");
        settle();
        Notification n = notifications().get(0);
        assertEquals("小红", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上见", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("jalrodex://session?sessionId=10002&type=c2c", shadowOf(n.contentIntent).getSavedIntent().getDataString());

        // An admin message carries a JSON payload whose link becomes the notification's content
        // intent data.
        TIMStandIn.sendAdminMessage("10001", "小刚请求添加你为好友", "{\"cmd\":10000,\"link\":\"jalrodex://newFriends\"}");
        settle();
        n = notifications().get(0);
        assertEquals("小刚请求添加你为好友", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("jalrodex://newFriends", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // Back in the foreground, the contacts tab's first row shows the pending friend request as
        // one unread.
        main.start().resume();
        ((ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        assertEquals("1", text((ListView) main.get().findViewById(R.id.list_contacts), 0, R.id.tv_unread));
    }

    @Test
    public void loginElsewhereLogsImOutAndOpensLogin() {
        TestSupport.login();
        openMain();
        // TIMStandIn reports a login from elsewhere for 10001. The app must drop IM and start the
        // login URI from the application context.
        TIMStandIn.loginElsewhere("10001");
        settle();
        assertFalse(IMManager.isLogin());
        assertEquals("jalrodex://login", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void endedFriendshipLeavesTheContacts() {
        TestSupport.login();
        MainActivity main = openMain().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The friendship is ended from 10002's side, which takes the friend row away and leaves
        // three rows.
        TIMStandIn.removeFriend("10002", "10001");
        settle();
        assertEquals(3, ((ListView) main.findViewById(R.id.list_contacts)).getCount());
    }

    private static ActivityController<MainActivity> openMain() {
        // The intent comes from UriDispatcher for the index URI, so the test takes the same
        // routing path as the app. setup runs the activity through resume.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, UriDispatcher.getInstance()
                .getUriIntent(RuntimeEnvironment.getApplication(), Uri.parse("jalrodex://index"))).setup();
        settle();
        return c;
    }

    /** Waits for HTTP and the lists' delayed redraws. */
    private static void settle() {
        // HTTP is drained first, then one second of virtual main-looper time runs posted redraws.
        // HTTP is drained again for any requests those redraws started.
        TestSupport.waitHttp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitHttp();
    }

    private static ListView recents(MainActivity main) {
        return (ListView) main.findViewById(R.id.list_recent);
    }

    private static String text(ListView list, int row, int id) {
        // getChildAt counts only laid-out children, so the row must be on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String groupOf(String userId) {
        // Tests create one group per user at most, so the first group is the one they mean.
        return TIMStandIn.groupsOf(userId).get(0);
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }
}
