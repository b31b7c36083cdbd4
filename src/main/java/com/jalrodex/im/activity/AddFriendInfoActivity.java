/*
 * Screen for writing the note attached to a friend request: the target ID comes from the "userID"
 * extra, the title bar's send action passes it with the note to the presenter, and onAddSuccess
 * shows a toast and closes the screen.
 */
package com.jalrodex.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalrodex.im.R;
import com.jalrodex.im.iView.IAddFriendInfoView;
import com.jalrodex.im.presenter.AddFriendInfoPresenter;

/**
 * 发送好友请求时填写备注信息的页面
 */
public class AddFriendInfoActivity extends IMBaseActivity<IAddFriendInfoView, AddFriendInfoPresenter>
        implements IAddFriendInfoView, View.OnClickListener {
    private String friendID, userName;
    private ImageView ivClear;
    private EditText etInfo;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_add_friend_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加好友");
        titleBar.setRightText("发送");
        // The listener reads etInfo, which initView assigns later in onCreate, before any click
        // can happen.
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info = etInfo.getText().toString().trim();
                // A blank or whitespace-only note, once trimmed, is replaced by a default request
                // text.
                if (info.equals("")) {
                    info = "请求添加好友";
                }
                presenter.apply(friendID, info);
            }
        });
        initView();
    }

    @Override
    protected void onNewMessage() {

    }

    @Override
    protected void onIMLogin() {

    }

    @NonNull
    @Override
    public AddFriendInfoPresenter createPresenter() {
        return new AddFriendInfoPresenter();
    }

    public void initView() {
        etInfo = (EditText) findViewById(R.id.et_user_info);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        friendID = getIntent().getStringExtra("userID");
        userName = getIntent().getStringExtra("userName");
    }

    @Override
    public void onAddSuccess() {
        Toast.makeText(this, "好友请求已发送！", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {

    }

    /**
     * Only ivClear registers this listener, so any click here clears the note field.
     */
    @Override
    public void onClick(View v) {
        etInfo.setText("");
    }
}
