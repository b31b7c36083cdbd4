/*
 * Lets the user rename a group: the field is prefilled from the "name" extra, and the title-bar
 * save action trims the input and sends a non-empty name to the presenter with the group id. On
 * success the screen closes; errors are shown as a short toast.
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
import com.jalrodex.im.iView.IModifyGroupNameView;
import com.jalrodex.im.presenter.ModifyGroupNamePresenter;

public class ModifyGroupNameActivity extends BaseMvpActivity<IModifyGroupNameView, ModifyGroupNamePresenter> implements IModifyGroupNameView {

    private EditText etInput;
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_group_name;
    }

    @NonNull
    @Override
    public ModifyGroupNamePresenter createPresenter() {
        return new ModifyGroupNamePresenter();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etInput = findViewById(R.id.et_input);
        String oldName = getIntent().getStringExtra("name");
        groupId = getIntent().getStringExtra("groupId");
        etInput.setText(oldName);
        // Puts the cursor after the last character of the old name.
        etInput.setSelection(oldName.length());
        titleBar.setTitle("群聊名称");
        titleBar.setRightText("保存");
        titleBar.setRightTextColor(Color.parseColor("#F9685B"));
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before the check, so "  Team  " is sent as "Team" and blank input is not
                // sent at all.
                String newName = etInput.getText().toString().trim();
                if (!TextUtils.isEmpty(newName)) {
                    presenter.modifyName(groupId, newName);
                }
            }
        });
    }

    @Override
    public void onModifySuccess() {
        // Returns to the previous screen once the presenter reports the rename succeeded.
        onBackPressed();
    }

    /**
     * Only empties the field; the name is not sent until save is tapped.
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
