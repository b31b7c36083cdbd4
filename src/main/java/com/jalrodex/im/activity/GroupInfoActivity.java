/*
 * Drives a group's detail screen: the member grid, member count, name, announcement and a
 * do-not-disturb switch, and sends taps on them to the screens that show or change them. onCreate
 * reads the group id and asks the presenter for the group info and the receive option. Results
 * come back through the IGroupInfoView callbacks, which fill the views. The info field holds the
 * last loaded TIMGroupDetailInfo and gates the goto handlers. Child screens post
 * MembersCountChangeEvent or GroupInfoChangedEvent, and the bus subscription kept from onCreate to
 * onDestroy turns either one into a fresh loadInfo.
 */
package com.jalrodex.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMGroupDetailInfo;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.GroupInfoMemberAdapter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.eventBus.GroupInfoChangedEvent;
import com.jalrodex.im.eventBus.MembersCountChangeEvent;
import com.jalrodex.im.iView.IGroupInfoView;
import com.jalrodex.im.presenter.GroupInfoPresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupInfoActivity extends BaseMvpActivity<IGroupInfoView, GroupInfoPresenter> implements IGroupInfoView,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Group id used in every presenter call and passed as the "groupId" extra to every child
     * screen opened from here.
     */
    private String groupId;
    private GridView gv;
    private GroupInfoMemberAdapter adapter;
    private TextView tvMemberCount;
    /**
     * Null until the first onLoadInfoSuccess, so the goto handlers do nothing before that; each
     * reload replaces it.
     */
    private TIMGroupDetailInfo info;
    private TextView tvGroupName;
    private TextView tvAnnouncementStatus;
    private TextView tvAnnouncement;
    private SwitchCompat swDontDisturb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("详细信息");

        gv = findViewById(R.id.gv);
        gv.setOnItemClickListener(this);
        adapter = new GroupInfoMemberAdapter(this);
        gv.setAdapter(adapter);

        tvMemberCount = findViewById(R.id.tv_member_count);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvAnnouncementStatus = findViewById(R.id.tv_announcement_status);
        tvAnnouncement = findViewById(R.id.tv_announcement);
        swDontDisturb = findViewById(R.id.sw_dont_disturb);

        // Must be read before the two presenter calls below, which both take it.
        groupId = getQueryParameter("groupId");

        presenter.loadInfo(groupId);
        presenter.getRecvOpt(groupId);

        // Stays registered until onDestroy, so events posted by child screens while this one is in
        // the back stack still trigger a reload.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public GroupInfoPresenter createPresenter() {
        return new GroupInfoPresenter();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {
    }

    @Override
    public void onLoadMembersSuccess(List<IMUserInfo> members) {
        // Clear first because reloads after events call this again; without it members would be
        // appended twice.
        adapter.clear();

        // A placeholder entry marked by a special id is appended after the real members; the
        // adapter holds it as one more item and onItemClick recognizes it by the same id. The
        // caller's list is changed in place.
        IMUserInfo addUser = new IMUserInfo();
        addUser.setSpecialId("special_id_add_member");
        members.add(addUser);

        // The delete tile is added only when the current IM user owns the group. With 3 members
        // the owner's grid holds 5 items (3, add, delete) and anyone else's holds 4.
        if (info.getGroupOwner().equals(IMManager.getId())) {
            IMUserInfo deleteUser = new IMUserInfo();
            deleteUser.setSpecialId("special_id_delete_member");
            members.add(deleteUser);
        }

        adapter.addAll(members);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadInfoSuccess(TIMGroupDetailInfo info) {
        this.info = info;
        // The count comes from the group info, not from the size of the member list; a count of 12
        // gives the label ending in "（12）".
        tvMemberCount.setText(String.format("全部群成员（%d）", info.getMemberNum()));
        tvGroupName.setText(info.getGroupName());
        // Null or empty announcement shows the status text and hides the body; otherwise the
        // status is blanked and the body shows the text.
        if (TextUtils.isEmpty(info.getGroupNotification())) {
            tvAnnouncementStatus.setText("未设置");
            tvAnnouncement.setVisibility(View.GONE);
        } else {
            tvAnnouncementStatus.setText("");
            tvAnnouncement.setText(info.getGroupNotification());
            tvAnnouncement.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNeedToQuitWindow() {
        // Closes this screen through the normal back handling.
        onBackPressed();
    }

    @Override
    public void onError(int code, String message) {
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetRecvOpt(boolean dontDisturb) {
        // The listener is attached only after the initial state is set, so showing the loaded
        // value does not fire onCheckedChanged and send setRecvOpt straight back.
        swDontDisturb.setChecked(dontDisturb);
        swDontDisturb.setOnCheckedChangeListener(this);
    }

    public void gotoGroupMemberList(View view) {
        if (info != null) {
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putExtra("groupId", groupId);
            // View-only mode; the delete mode is reached from the grid's delete tile instead.
            intent.putExtra("purpose", GroupMembersActivity.PURPOSE_JUST_SHOW);
            startActivity(intent);
        }
    }

    public void gotoModifyGroupName(View view) {
        // Only the owner can open the rename screen; taps from other members are ignored.
        if (info != null && info.getGroupOwner().equals(IMManager.getId())) {
            Intent intent = new Intent(this, ModifyGroupNameActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("name", info.getGroupName());
            startActivity(intent);
        }
    }

    public void gotoModifyGroupAnnouncement(View view) {
        if (info != null) {
            Intent intent = new Intent(this, ModifyGroupAnnouncementActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("announcement", info.getGroupNotification());
            // The announcement screen uses this flag to decide whether the text can be edited and
            // saved.
            intent.putExtra("isOwner", info.getGroupOwner().equals(IMManager.getId()));
            startActivity(intent);
        }
    }

    public void gotoComplaint(View view) {
    }

    public void quitGroup(View view) {
        presenter.quitGroup(groupId);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // The id check keeps this listener tied to the do-not-disturb switch.
        if (viewId == R.id.sw_dont_disturb) {
            presenter.setRecvOpt(groupId, isChecked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Placeholder tiles are told apart from real members by their special id; anything else is
        // treated as a user.
        IMUserInfo userInfo = adapter.getItem(position);

        if ("special_id_add_member".equals(userInfo.getSpecialId())) {
            Intent intent = new Intent(this, RaiseGroupChatActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("purpose", RaiseGroupChatActivity.PURPOSE_ADD_MEMBER);
            startActivity(intent);
        } else if ("special_id_delete_member".equals(userInfo.getSpecialId())) {
            Intent intent = new Intent(this, GroupMembersActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("purpose", GroupMembersActivity.PURPOSE_DELETE_MEMBER);
            startActivity(intent);
        } else {
            UriDispatcher.getInstance().dispatch(this, "jalrodex://userInfo?userId=" + userInfo.getUserId());
        }
    }

    @Subscribe
    public void onEvent(MembersCountChangeEvent event) {
        // Events for other groups are ignored; only a matching group id reloads this screen.
        if (event.groupId.equals(groupId)) {
            presenter.loadInfo(groupId);
        }
    }

    @Subscribe
    public void onEvent(GroupInfoChangedEvent event) {
        // This event carries no group id, so any such event reloads this screen's group.
        presenter.loadInfo(groupId);
    }
}
