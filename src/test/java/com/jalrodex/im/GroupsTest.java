/*
 * Robolectric tests that drive the group-chat screens: creating a group from the main screen's
 * popup, listing groups, the group info page, adding and removing members, renaming, the
 * announcement, and quitting. They run against the server from TestSupport and the TIMStandIn
 * registry, which the tests both seed and inspect. Each test logs in, creates groups through
 * TIMGroupManager with group(), then opens screens either by deep link or by building whatever
 * activity the previous screen started (follow). settle() follows every step that starts HTTP work
 * or delayed redraws, so the assertions see the finished state.
 */
package com.jalrodex.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.TestSupport;
import com.jalrodex.app.MainActivity;
import com.jalrodex.im.activity.GroupInfoActivity;
import com.jalrodex.im.activity.GroupListActivity;
import com.jalrodex.im.activity.GroupMembersActivity;
import com.jalrodex.im.activity.RaiseGroupChatActivity;
import com.jalrodex.im.bean.IMUserInfo;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMMessage;
import com.tencent.TIMStandIn;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Adds 10003 as a second friend of 10001, so the contact pickers below are expected to
        // list 10002 and 10003.
        TIMStandIn.registerUser("10003", "阿强", null);
        TIMStandIn.makeFriends("10001", "10003");
    }

    @After
    public void tearDown() {
        // Logs out before stopping the server, so no session carries into the next test.
        IMManager.logout();
        TestSupport.stopServer();
    }

    @Test
    public void createAGroupFromThePlusPopup() {
        TestSupport.login();
        MainActivity main = TestSupport.open("jalrodex://index");
        RaiseGroupChatActivity raise = raiseFromPopup(main);
        ListView list = (ListView) raise.findViewById(R.id.list_contacts);
        // Two rows are expected, the two friends of the default account: 10002, and 10003 from
        // setUp.
        assertEquals(2, list.getCount());
        // A touch on the side bar's X band should select the first contact filed under that
        // letter; the test expects it to be 小红.
        jump(raise, 'X');
        assertEquals("小红", ((IMUserInfo) list.getItemAtPosition(list.getSelectedItemPosition())).getName());

        // Ticks both visible rows, picking 10002 and 10003.
        list.getChildAt(0).findViewById(R.id.cb).performClick();
        list.getChildAt(1).findViewById(R.id.cb).performClick();
        // tv_right is the confirm action; with two ticks it creates the group.
        raise.findViewById(R.id.tv_right).performClick();
        settle();
        // The creator's only group; its member list is expected to start with the creator.
        String gid = TIMStandIn.groupsOf("10001").get(0);
        assertEquals("10001", TIMStandIn.groupMembers(gid).get(0));
        // Compared as sets, because only the first member's place is asserted.
        assertEquals(new HashSet<>(Arrays.asList("10001", "10002", "10003")), new HashSet<>(TIMStandIn.groupMembers(gid)));
        // The invitee sees the same group id from their own side.
        assertEquals(gid, TIMStandIn.groupsOf("10002").get(0));
        assertEquals("创建群成功 " + gid, TestSupport.toast());
        // Once the group exists, the screen opens that group's session deep link with type=group.
        assertEquals("jalrodex://session?sessionId=" + gid + "&type=group", shadowOf(raise).getNextStartedActivity().getDataString());
    }

    @Test
    public void groupListFromContactsOrTheCreateScreenOpensTheGroupChat() {
        TestSupport.login();
        String gid = group("周末爬山", "10002");
        MainActivity main = TestSupport.open("jalrodex://index");
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        // Row 1 of the contacts list is expected to start GroupListActivity, which follow builds.
        click((ListView) main.findViewById(R.id.list_contacts), 1);
        GroupListActivity groups = follow(main);
        ListView list = (ListView) groups.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        assertEquals("周末爬山", text(list.getChildAt(0), R.id.tv_name));
        click(list, 0);
        assertEquals("jalrodex://session?sessionId=" + gid + "&type=group", shadowOf(groups).getNextStartedActivity().getDataString());

        // Back on the create screen, its link to the group list starts GroupListActivity by class,
        // not by deep link, so the component name is checked.
        RaiseGroupChatActivity raise = raiseFromPopup(main);
        raise.findViewById(R.id.tv_goto_group_list).performClick();
        assertEquals(GroupListActivity.class.getName(), shadowOf(raise).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupInfoShowsTheGroupAndSwitchesDoNotDisturb() {
        TestSupport.login();
        String gid = group("周末爬山", "10002");
        GroupInfoActivity info = TestSupport.open("jalrodex://groupInfo?groupId=" + gid);
        settle();
        // Creator plus 10002 make 2.
        assertEquals("全部群成员（2）", text(info, R.id.tv_member_count));
        assertEquals("周末爬山", text(info, R.id.tv_group_name));
        assertEquals("未设置", text(info, R.id.tv_announcement_status));
        AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.gv);
        // The owner sees each member plus two more cells: with 2 members, cells 2 and 3 are add
        // and remove, and cell 2 is used to add below.
        assertEquals(4, grid.getCount());
        assertEquals("小红", text(grid.getChildAt(1), R.id.tv_name));
        // Tapping a member cell opens that user's profile deep link.
        click(grid, 1);
        assertEquals("jalrodex://userInfo?userId=10002", shadowOf(info).getNextStartedActivity().getDataString());

        // Turns do-not-disturb on; settle lets the change reach the server.
        info.findViewById(R.id.sw_dont_disturb).performClick();
        settle();
        // A new group message from 10002 must not be added to 10001's history while the switch is
        // on, so the history length is compared before and after.
        int seen = TIMStandIn.history("10001", TIMConversationType.Group, gid).size();
        TIMStandIn.sendText("10002", TIMConversationType.Group, gid, "几点出发？");
        assertEquals(seen, TIMStandIn.history("10001", TIMConversationType.Group, gid).size());
        // A freshly opened info page reads the saved switch state back.
        GroupInfoActivity again = TestSupport.open("jalrodex://groupInfo?groupId=" + gid);
        assertTrue(((Checkable) again.findViewById(R.id.sw_dont_disturb)).isChecked());
    }

    @Test
    public void membersAreListedAddedAndRemoved() {
        TestSupport.login();
        String gid = group("周末爬山", "10002");
        GroupInfoActivity info = TestSupport.open("jalrodex://groupInfo?groupId=" + gid);
        settle();
        // Tapping the member count opens the members list; follow builds it.
        info.findViewById(R.id.tv_member_count).performClick();
        ListView members = (ListView) follow(info).findViewById(R.id.listview);
        assertEquals("小明", text(members.getChildAt(0), R.id.tv_name));
        assertEquals("小红", text(members.getChildAt(1), R.id.tv_name));

        AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.gv);
        // With 2 members, cell 2 is the add cell; it opens the contact picker.
        click(grid, 2);
        RaiseGroupChatActivity pick = follow(info);
        ((ListView) pick.findViewById(R.id.list_contacts)).getChildAt(0).findViewById(R.id.cb).performClick();
        pick.findViewById(R.id.tv_right).performClick();
        settle();
        // The info page refreshes its count after the picker finishes, without being reopened.
        assertEquals("全部群成员（3）", text(info, R.id.tv_member_count));

        // With 3 members, cell 4 is the remove cell; it opens the members list in delete mode.
        click(grid, 4);
        Activity delete = follow(info);
        members = (ListView) delete.findViewById(R.id.listview);
        // The owner heads the list and gets no checkbox, so they can't remove themselves.
        assertEquals(View.INVISIBLE, members.getChildAt(0).findViewById(R.id.cb).getVisibility());
        // Row 1 is 10002.
        members.getChildAt(1).findViewById(R.id.cb).performClick();
        delete.findViewById(R.id.tv_right).performClick();
        settle();
        // Removing members keeps the info page open, unlike quitting.
        assertFalse(info.isFinishing());
        assertEquals("全部群成员（2）", text(info, R.id.tv_member_count));
        // The grid shrinks back, so cell 2 is the add cell again and carries no name.
        assertEquals("", text(grid.getChildAt(2), R.id.tv_name));
        assertEquals(Arrays.asList("10001", "10003"), TIMStandIn.groupMembers(gid));
    }

    @Test
    public void membersPageEndsItsProgressWhenTheProfilesFail() {
        TestSupport.login();
        String gid = group("周末爬山", "10002");
        // Built directly with a groupId extra instead of a deep link, so the main looper can be
        // given work before setup runs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMembersActivity.class).putExtra("groupId", gid);
        ActivityController<GroupMembersActivity> screen = Robolectric.buildActivity(GroupMembersActivity.class, intent);
        // the account logs in elsewhere while the member ids are on their way
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                TIMStandIn.loginElsewhere("10001");
            }
        });
        // setup takes the screen through its lifecycle; the posted log-in-elsewhere is expected to
        // make the member profile request fail.
        Activity members = screen.setup().get();
        settle();
        // The progress view must be hidden even though the profiles failed.
        assertEquals(View.GONE, members.findViewById(R.id.common_progress).getVisibility());
    }

    @Test
    public void renameTheGroupAndEditTheAnnouncement() {
        TestSupport.login();
        String gid = group("周末爬山", "10002");
        GroupInfoActivity info = TestSupport.open("jalrodex://groupInfo?groupId=" + gid);
        settle();
        ((View) info.findViewById(R.id.tv_group_name).getParent()).performClick();
        // follow opens the edit screen; save types the new name and confirms.
        save(follow(info), "周日登山");
        assertEquals("周日登山", text(info, R.id.tv_group_name));
        // The new name is stored in the group registry as well as shown.
        assertEquals("周日登山", TIMStandIn.groupName(gid));

        ((View) info.findViewById(R.id.tv_announcement).getParent()).performClick();
        save(follow(info), "早上八点集合");
        assertEquals("早上八点集合", text(info, R.id.tv_announcement));
        // Once an announcement is set, its text view is shown.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_announcement).getVisibility());
    }

    @Test
    public void quitTheGroup() {
        TestSupport.login();
        String gid = group("周末爬山", "10002", "10003");
        GroupInfoActivity info = TestSupport.open("jalrodex://groupInfo?groupId=" + gid);
        settle();
        // The quit control is the last child of the layout that holds the grid.
        ViewGroup page = (ViewGroup) info.findViewById(R.id.gv).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
        settle();
        // Quitting closes the info page.
        assertTrue(info.isFinishing());
        // A freshly built group list holds no groups for 10001.
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        settle();
        assertEquals(0, ((ListView) groups.findViewById(R.id.listview)).getCount());

        // The other members stay, in their order.
        assertEquals(Arrays.asList("10002", "10003"), TIMStandIn.groupMembers(gid));
        List<TIMMessage> seen = TIMStandIn.history("10002", TIMConversationType.Group, gid);
        // The last message 10002 sees in the group is a Quit tip naming 10001 as the one who
        // acted.
        TIMGroupTipsElem tip = (TIMGroupTipsElem) seen.get(seen.size() - 1).getElement(0);
        assertEquals(TIMGroupTipsType.Quit, tip.getTipsType());
        assertEquals("10001", tip.getOpUser());
    }

    @Test
    public void aMemberWhoIsNotTheOwnerCanNeitherRenameNorRemoveNorEditTheAnnouncement() {
        // Logs in with another account's credentials, so that account owns the group and 10001 is
        // a plain member.
        TestSupport.login("13800138001", "123456");
        final String gid = group("周末爬山", "10001");
        // Callbacks are empty: the announcement is only seeded for the reopened page to show.
        TIMGroupManager.getInstance().modifyGroupNotification(gid, "早上八点集合", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        // Back to the default account, a member but not the owner.
        TestSupport.login();
        GroupInfoActivity info = TestSupport.open("jalrodex://groupInfo?groupId=" + gid);
        settle();
        // Two members plus only the add cell: a member gets no remove cell.
        assertEquals(3, ((AdapterView<?>) info.findViewById(R.id.gv)).getCount());
        ((View) info.findViewById(R.id.tv_group_name).getParent()).performClick();
        // The rename row starts nothing for a member.
        assertNull(shadowOf(info).getNextStartedActivity());

        ((View) info.findViewById(R.id.tv_announcement).getParent()).performClick();
        // The announcement screen still opens, but read-only.
        Activity announcement = follow(info);
        EditText input = (EditText) announcement.findViewById(R.id.et_input);
        assertEquals("早上八点集合", input.getText().toString());
        assertFalse(input.isEnabled());
        // The confirm action is hidden.
        assertEquals(View.GONE, announcement.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void sideBarJumpSkipsTheGroupHeaderAndAnEmptyPickCreatesNothing() {
        TestSupport.login();
        group("周末爬山", "10002");
        // Built directly rather than from the popup; the group made above is expected to sit in
        // the list ahead of the contacts.
        RaiseGroupChatActivity raise = Robolectric.buildActivity(RaiseGroupChatActivity.class).setup().get();
        settle();
        ListView list = (ListView) raise.findViewById(R.id.list_contacts);
        // The jump must land on the contact row and not count the group row.
        jump(raise, 'X');
        assertEquals("小红", ((IMUserInfo) list.getItemAtPosition(list.getSelectedItemPosition())).getName());

        // Confirming with nothing ticked creates no group and keeps the screen open.
        raise.findViewById(R.id.tv_right).performClick();
        settle();
        assertEquals(1, TIMStandIn.groupsOf("10001").size());
        assertFalse(raise.isFinishing());
    }

    @Test
    public void ticksStayWithTheirRowsWhenTheListScrolls() {
        // Twenty extra friends, 10010 to 10029, make the list longer than the screen, so row views
        // are recycled while scrolling.
        String[] ids = new String[20];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(10010 + i);
            TIMStandIn.registerUser(ids[i], "好友" + i, null);
            TIMStandIn.makeFriends("10001", ids[i]);
        }
        TestSupport.login();
        RaiseGroupChatActivity raise = Robolectric.buildActivity(RaiseGroupChatActivity.class).setup().get();
        settle();
        // Position 0 of the picker is a tickable contact.
        tickAndScroll((ListView) raise.findViewById(R.id.list_contacts), 0);

        // The owner's grid ends with the remove cell, which opens the members list in delete mode.
        GroupInfoActivity info = TestSupport.open("jalrodex://groupInfo?groupId=" + group("大家", ids));
        settle();
        AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.gv);
        click(grid, grid.getCount() - 1);
        // Position 0 there is the owner with no checkbox, so position 1 is ticked.
        tickAndScroll((ListView) follow(info).findViewById(R.id.listview), 1);
    }

    /** Ticks the row at position, scrolls to the end and back as a finger would: only that row shows ticked. */
    private static void tickAndScroll(ListView list, int position) {
        list.getChildAt(position).findViewById(R.id.cb).performClick();
        // Step 1 scrolls down, then -1 scrolls back up. Each pass moves getCount() times half the
        // list height, which reaches the end whenever a row is at most half the list's height: for
        // 22 rows and a 600 px list that is 22 × 300 = 6600 px.
        for (int step : new int[] {1, -1}) {
            for (int n = 0; n < list.getCount(); n++) {
                list.scrollListBy(step * list.getHeight() / 2);
            }
            // Lets recycled rows bind before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                Checkable box = (Checkable) list.getChildAt(i).findViewById(R.id.cb);
                // First visible position plus child index gives a row's adapter position; a box
                // may be ticked only when that equals position.
                assertEquals(list.getFirstVisiblePosition() + i == position, box.isChecked());
            }
        }
    }

    /** The logged-in user makes a group with the given members, as another screen of the app would. */
    private static String group(String name, String... members) {
        // A one-element array, because the anonymous callback can only capture an effectively
        // final variable.
        final String[] id = new String[1];
        TIMGroupManager.getInstance().createGroup("Private", Arrays.asList(members), name, new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String groupId) {
                id[0] = groupId;
            }
        });
        // settle lets the callback run; if onError fires instead, null is returned.
        settle();
        return id[0];
    }

    private static RaiseGroupChatActivity raiseFromPopup(MainActivity main) {
        main.findViewById(R.id.iv_more).performClick();
        // The popup is found through Robolectric's shadow of the application; its group item opens
        // the create screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_group).performClick();
        return follow(main);
    }

    /** Saves text on the rename or announcement screen. */
    private static void save(Activity edit, String text) {
        ((EditText) edit.findViewById(R.id.et_input)).setText(text);
        edit.findViewById(R.id.tv_right).performClick();
        settle();
    }

    private static void jump(Activity a, char letter) {
        View sideBar = a.findViewById(R.id.sidebar_contacts);
        // Aims at the middle of the letter's band, with the side bar split into 27 bands. For X:
        // ('X' − 'A' + 0.5) / 27 = 23.5 / 27 ≈ 0.87 of the height, so about 470 px on a 540 px
        // bar.
        float y = sideBar.getHeight() * (letter - 'A' + 0.5f) / 27;
        // A single ACTION_DOWN is enough to make the jump; x is 0.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from) {
        // Taking the intent removes it from the shadow's queue, so the next call sees the next
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Builds whatever activity class the intent names, with that intent, through the full
            // setup lifecycle; T is inferred from the caller's assignment.
            T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private static void click(AdapterView<?> list, int position) {
        // Works by child index, so it matches the adapter position only while the first row is
        // visible; the position also stands in for the item id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for HTTP and the lists' delayed redraws. */
    private static void settle() {
        // Waits for HTTP, advances the main looper by a second to run delayed posts, then waits
        // again for any HTTP those posts started.
        TestSupport.waitHttp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitHttp();
    }
}
