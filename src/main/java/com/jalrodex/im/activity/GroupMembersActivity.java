/*
 * Shows a group's members, either read-only or with checkable rows for removing members, as chosen
 * by the "purpose" extra. In delete mode the title bar gets a right-side action whose color tracks
 * whether any member is checked and which sends the checked members to the presenter. On success
 * it posts MembersCountChangeEvent with the group id, so the group info screen reloads, and then
 * closes.
 */
package com.jalrodex.im.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.GroupMembersAdapter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.eventBus.MembersCountChangeEvent;
import com.jalrodex.im.iView.IGroupMembersView;
import com.jalrodex.im.presenter.GroupMembersPresenter;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupMembersActivity extends BaseMvpActivity<IGroupMembersView, GroupMembersPresenter> implements IGroupMembersView, GroupMembersAdapter.IdCheckChangedListener {

    /**
     * Values of the "purpose" extra; only PURPOSE_DELETE_MEMBER is tested, so any other value
     * behaves like view-only.
     */
    public final static int PURPOSE_JUST_SHOW = 1;
    public final static int PURPOSE_DELETE_MEMBER = 2;
    private ListView listView;
    private GroupMembersAdapter adapter;
    private int purpose = PURPOSE_JUST_SHOW;
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_members;
    }

    @NonNull
    @Override
    public GroupMembersPresenter createPresenter() {
        return new GroupMembersPresenter();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        // A missing extra falls back to view-only.
        purpose = getIntent().getIntExtra("purpose", PURPOSE_JUST_SHOW);
        titleBar.setTitle("聊天成员");
        if (purpose == PURPOSE_DELETE_MEMBER) {
            titleBar.setRightText("删除");
            // The "#66" prefix is the alpha byte, so the action starts dimmed while nothing is
            // checked; onChange switches it to the full color.
            titleBar.setRightTextColor(Color.parseColor("#66F9685B"));
            titleBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping with no member checked does nothing.
                    if (!adapter.getCheckedMembers().isEmpty()) {
                        presenter.deleteMembers(groupId, adapter.getCheckedMembers());
                    }
                }
            });
        }
        listView = findViewById(R.id.listview);
        // The second argument turns on the checkable rows only in delete mode.
        adapter = new GroupMembersAdapter(this, purpose == PURPOSE_DELETE_MEMBER);
        adapter.setCheckChangedListener(this);
        listView.setAdapter(adapter);
        presenter.loadMembers(groupId);
    }

    @Override
    public void onDeleteSuccess() {
        // GroupInfoActivity reloads only when this group id matches its own.
        EventBus.getDefault().post(new MembersCountChangeEvent(groupId));
        onBackPressed();
    }

    @Override
    public void onLoadSuccess(List<IMUserInfo> response, boolean isRefresh) {
        // Appends without clearing; members are loaded once, from onCreate.
        adapter.addAll(response);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String message) {
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onChange(HashSet<IMUserInfo> checkedUsers) {
        // Called by the adapter with the current selection: an empty set gives the dimmed color
        // and one or more checked members give the full one.
        titleBar.setRightTextColor(checkedUsers.isEmpty() ? Color.parseColor("#66F9685B") : Color.parseColor("#F9685B"));
    }
}
