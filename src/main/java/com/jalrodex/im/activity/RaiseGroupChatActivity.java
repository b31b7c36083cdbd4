/*
 * Shows the friend list with checkboxes and, depending on the "purpose" extra (create by default),
 * either creates a new group from the picked users or adds them to the group named by the
 * "groupId" extra. onCreate builds the title bar, list, adapter and letter sidebar, then asks the
 * presenter to load friends only when IMManager reports a login. The presenter answers through
 * onLoadSuccess, onCreateGroupSuccess, onAddMemberSuccess or onError. The adapter reports every
 * checkbox change to onChange, and the title bar's right button sends a copy of the checked set to
 * the presenter.
 */
package com.jalrodex.im.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.ContactsList2CreateGroupAdapter;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.eventBus.MembersCountChangeEvent;
import com.jalrodex.im.iView.IRaiseGroupChatView;
import com.jalrodex.im.presenter.RaiseGroupChatPresenter;
import com.jalrodex.im.widget.sidebar.SideBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RaiseGroupChatActivity extends BaseMvpActivity<IRaiseGroupChatView, RaiseGroupChatPresenter> implements IRaiseGroupChatView, ContactsList2CreateGroupAdapter.IdCheckChangedListener {

    /**
     * Values of the "purpose" extra; any value other than PURPOSE_CREATE follows the add-member
     * path.
     */
    public static final int PURPOSE_CREATE = 1;
    public static final int PURPOSE_ADD_MEMBER = 2;
    private ListView lvContacts;
    private ContactsList2CreateGroupAdapter adapter;
    private SideBar sideBar;
    private TextView tvSideBarDialog;
    /**
     * Read from the intent; only the add-member path and its success event use it, so it may be
     * null when creating.
     */
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_raise_group_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        final int purpose = getIntent().getIntExtra("purpose", PURPOSE_CREATE);
        titleBar.setTitle(purpose == PURPOSE_CREATE ? "发起群聊" : "选择联系人");
        titleBar.setRightText(purpose == PURPOSE_CREATE ? "确定" : "添加");
        // Starts in the faint tint because nothing is checked yet; onChange switches it as picks
        // are made.
        titleBar.setRightTextColor(Color.parseColor("#66F9685B"));
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no picks the button does nothing; the set is copied into a new ArrayList
                // before it goes to the presenter, so later checkbox changes do not touch the list
                // already handed over.
                if (!adapter.getCheckedUsers().isEmpty()) {
                    if (purpose == PURPOSE_CREATE) {
                        presenter.createGroup(new ArrayList<IMUserInfo>(adapter.getCheckedUsers()));
                    } else {
                        presenter.addMembers(groupId, new ArrayList<IMUserInfo>(adapter.getCheckedUsers()));
                    }
                }
            }
        });

        lvContacts = (ListView) findViewById(R.id.list_contacts);
        adapter = new ContactsList2CreateGroupAdapter(this);
        adapter.setListener(this);
        // The header (link to the group list) is only offered when creating, and it is added
        // before setAdapter because ListView on older platform versions refuses headers added
        // after an adapter is set.
        if (purpose == PURPOSE_CREATE) {
            addHeaderView();
        }
        lvContacts.setAdapter(adapter);

        sideBar = (SideBar) findViewById(R.id.sidebar_contacts);
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
        tvSideBarDialog = (TextView) findViewById(R.id.sidebar_dialog);
        tvSideBarDialog.setVisibility(View.GONE);
        sideBar.setTextView(tvSideBarDialog);
        // When not logged in, no load is requested and the list stays empty.
        if (IMManager.isLogin()) {
            presenter.loadFriends();
        }
    }

    private void addHeaderView() {
        // The header is added only when the data center already holds at least one group.
        if (!IMDataCenter.getInstance().getGroupID2Info().isEmpty()) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.header_create_group, lvContacts, false);
            lvContacts.addHeaderView(headerView);
            findViewById(R.id.tv_goto_group_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RaiseGroupChatActivity.this, GroupListActivity.class));
                }
            });
        }
    }

    /**
     * Maps a touched sidebar letter to an adapter position and scrolls there, adding the header
     * count because ListView positions include header rows: a letter at adapter position 5 with
     * one header selects list position 6.
     */
    private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null && s != null) {
                int position = adapter.getPositionForSection(s);
                if (position != -1) {
                    lvContacts.setSelection(position + lvContacts.getHeaderViewsCount());
                }
            }
        }
    };

    @NonNull
    @Override
    public RaiseGroupChatPresenter createPresenter() {
        return new RaiseGroupChatPresenter();
    }

    /**
     * Opens the new group's session through the URI dispatcher, then finishes so Back does not
     * return to this picker.
     */
    @Override
    public void onCreateGroupSuccess(String groupId) {
        XMToast.makeText("创建群成功 " + groupId, Toast.LENGTH_LONG).show();
        UriDispatcher.getInstance().dispatch(this, String.format("jalrodex://session?sessionId=%s&type=group", groupId));
        finish();
    }

    @Override
    public void onAddMemberSuccess() {
        // Posts the group's id so subscribers can refresh its member count, then leaves the
        // screen.
        EventBus.getDefault().post(new MembersCountChangeEvent(groupId));
        onBackPressed();
    }

    @Override
    public void onChange(HashSet<IMUserInfo> checkedUsers) {
        // Solid tint when at least one user is checked, faint tint when the set is empty.
        titleBar.setRightTextColor(checkedUsers.isEmpty() ? Color.parseColor("#66F9685B") : Color.parseColor("#F9685B"));
    }

    /**
     * Replaces the rows, redraws, then rebuilds the adapter's letter-to-position map; the map must
     * be rebuilt after updateData, otherwise sidebar jumps use positions from the old list.
     */
    @Override
    public void onLoadSuccess(List<IMUserInfo> response, boolean isRefresh) {
        adapter.updateData(response);
        adapter.notifyDataSetChanged();
        adapter.initHashMap();
    }

    @Override
    public void onError(int errorCode, String message) {
        // The same toast text is used whichever purpose is active, followed by the error code and
        // message.
        XMToast.makeText("建群失败 " + errorCode + " " + message, Toast.LENGTH_LONG).show();
    }


}
