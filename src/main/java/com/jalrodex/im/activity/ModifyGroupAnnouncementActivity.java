/*
 * Shows a group's announcement and lets the owner edit and save it. The announcement, group id and
 * owner flag come in as extras from GroupInfoActivity. The owner gets a save action in the title
 * bar; for anyone else the input is disabled and no action is added. A successful save posts
 * GroupInfoChangedEvent so the info screen reloads, then closes this one.
 */
package com.jalrodex.im.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.eventBus.GroupInfoChangedEvent;
import com.jalrodex.im.iView.IModifyGroupAnnouncementView;
import com.jalrodex.im.presenter.ModifyGroupAnnouncementPresenter;

import org.greenrobot.eventbus.EventBus;

public class ModifyGroupAnnouncementActivity extends BaseMvpActivity<IModifyGroupAnnouncementView, ModifyGroupAnnouncementPresenter> implements IModifyGroupAnnouncementView {

    private EditText etInput;
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_group_announcement;
    }

    @NonNull
    @Override
    public ModifyGroupAnnouncementPresenter createPresenter() {
        return new ModifyGroupAnnouncementPresenter();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etInput = findViewById(R.id.et_input);
        String announcement = getIntent().getStringExtra("announcement");
        groupId = getIntent().getStringExtra("groupId");
        // Defaults to false, so without the extra the screen is read-only.
        boolean isOwner = getIntent().getBooleanExtra("isOwner", false);
        // A null or empty announcement leaves the field blank; otherwise the cursor is placed
        // after the last character.
        if (!TextUtils.isEmpty(announcement)) {
            etInput.setText(announcement);
            etInput.setSelection(announcement.length());
        }
        titleBar.setTitle("群公告");
        if (isOwner) {
            titleBar.setRightText("保存");
            titleBar.setRightTextColor(Color.parseColor("#F9685B"));
            titleBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed and an empty or whitespace-only result is not sent, so this
                    // save never submits a blank announcement.
                    String newAnnouncement = etInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(newAnnouncement)) {
                        presenter.modifyAnnouncement(groupId, newAnnouncement);
                    }
                }
            });
        } else {
            etInput.setEnabled(false);
        }
    }

    @Override
    public void onModifySuccess() {
        // The event carries no group id; GroupInfoActivity reloads on any such event.
        EventBus.getDefault().post(new GroupInfoChangedEvent());
        onBackPressed();
    }

    /**
     * Only empties the field; nothing is sent until save is tapped.
     */
    public void cancelInput(View view) {
        etInput.getText().clear();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }
}
