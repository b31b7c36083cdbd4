/*
 * Shows the profile of the user named by the "userId" query parameter and offers delete, chat, add
 * and blacklist actions. The loaded profile fills the views, sets the blacklist switch from the
 * relation value and chooses the ViewFlipper child. Switch changes go through a confirmation
 * dialog; the one-shot ignoreCheck flag lets code toggle the switch without raising that dialog,
 * and failure callbacks revert the switch with its listener detached. Adding a blacklisted user
 * first removes them from the blacklist, then onRemoveBlackListSuc opens AddFriendInfoActivity.
 * The FRIEND_INFO_* result codes tell ChatActivity to close.
 */
package com.jalrodex.im.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.tencent.TIMAddFriendRequest;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.UserInfoBean;
import com.jalrodex.im.iView.IFriendInfoView;
import com.jalrodex.im.presenter.FriendInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class FriendInfoActivity extends IMBaseActivity<IFriendInfoView, FriendInfoPresenter> implements IFriendInfoView {

    private static final String TAG = FriendInfoActivity.class.getSimpleName();
    /**
     * Result codes read by ChatActivity.onActivityResult; each one makes it finish.
     */
    public static final int FRIEND_INFO_DELETE = 1001;
    public static final int FRIEND_INFO_ADD_BLACK_LIST = 1002;
    public static final int FRIEND_INFO_CHAT = 1003;

    private ImageView ivAvatar;
    private TextView tvId, tvNickName, tvSend, tvDelete, tvAdd;
    private RelativeLayout rlBlackList;
    private SwitchCompat tbBlack;
    private ViewFlipper vf;
    private String userID;
    /**
     * When true, the next switch change is consumed silently and the flag is reset.
     */
    private boolean ignoreCheck = false;
    /**
     * Set when "add" is pressed while the user is blacklisted, so onRemoveBlackListSuc goes on to
     * the add-friend screen.
     */
    private boolean toAdd;
    private String nickName;
    private ImageView gender;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("详细信息");
        userID = getQueryParameter("userId");
        // A missing or empty id leaves the screen; the return keeps initView from running with a
        // null id.
        if (TextUtils.isEmpty(userID)) {
            onBackPressed();
            return;
        }
        initView();
    }

    @Override
    protected void onNewMessage() {

    }

    @Override
    protected void onIMLogin() {
        presenter.loadUserInfo(userID);
    }

    @NonNull
    @Override
    public FriendInfoPresenter createPresenter() {
        return new FriendInfoPresenter();
    }

    public void initView() {
        //对姓名，ID，性别，跳转进行赋值

        ivAvatar = findViewById(R.id.iv_avatar);
        tvId = findViewById(R.id.tv_id);
        tvNickName = findViewById(R.id.tv_nick_name);
        gender = findViewById(R.id.iv_sex);
        gender.setVisibility(View.VISIBLE);
        tbBlack = findViewById(R.id.tb_set_black);
        tvSend = findViewById(R.id.tv_send_msg);
        tvDelete = findViewById(R.id.tv_delete_friend);
        rlBlackList = findViewById(R.id.rl_friend_info_black_list);
        tvAdd = findViewById(R.id.tv_add);
        vf = findViewById(R.id.vf);
        // Hidden until a profile has loaded and shown the right child.
        vf.setVisibility(View.GONE);
        // Viewing one's own profile hides every relationship action.
        if (userID.equals(IMManager.getId())) {
            rlBlackList.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            tvSend.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
        } else {
            rlBlackList.setVisibility(View.VISIBLE);
            tvAdd.setVisibility(View.VISIBLE);
            tvSend.setVisibility(View.VISIBLE);
            tvDelete.setVisibility(View.VISIBLE);
        }
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs from the button labelled to confirm; the other button only closes
                // the dialog.
                Dialog alertDialog = new AlertDialog.Builder(FriendInfoActivity.this)
                        .setTitle("确定删除？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                List<TIMAddFriendRequest> list = new ArrayList<>();
                                TIMAddFriendRequest req = new TIMAddFriendRequest();
                                req.setIdentifier(userID);
                                list.add(req);
                                presenter.deleteFriend(userID);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                alertDialog.show();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finishing so the calling ChatActivity closes while the
                // URI opens the one-to-one session with this user.
                setResult(FRIEND_INFO_CHAT);
                UriDispatcher.getInstance().dispatch(FriendInfoActivity.this, String.format("jalrodex://session?sessionId=%s&type=c2c", userID));
                finish();
            }
        });

        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked switch means blacklisted: the removal runs first with toAdd set, and
                // ignoreCheck set so the next switch change skips the dialog.
                if (tbBlack.isChecked()) {
                    toAdd = true;
                    ignoreCheck = true;
                    presenter.removeBlackList(userID);
                } else {
                    Intent intent = new Intent(FriendInfoActivity.this, AddFriendInfoActivity.class);
                    intent.putExtra("userID", userID);
                    intent.putExtra("userName", nickName);
                    startActivity(intent);
                }
            }
        });

        // When not logged in the profile loads here; otherwise loading is left to onIMLogin.
        if (!IMManager.isLogin()) {
            presenter.loadUserInfo(userID);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Attached only in onLoadSuccess, after the switch is set from the profile, so the first
     * load's setChecked raises no dialog.
     */
    private CompoundButton.OnCheckedChangeListener blackListListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            XMToast.makeText("checked " + isChecked + " ignoreCheck" + ignoreCheck, Toast.LENGTH_LONG).show();
            if (ignoreCheck) {
                ignoreCheck = false;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(FriendInfoActivity.this);
                builder.setMessage(!isChecked ? "从黑名单恢复，并不会恢复好友关系，需要手动加对方未好友" : "添加到黑名单，将会解除好友，并不会收到对方发来的消息");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sets ignoreCheck and flips the switch back; that flip
                        // re-enters this listener, which only clears the flag.
                        ignoreCheck = true;
                        tbBlack.setChecked(!isChecked);
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming calls add or remove according to the switch's new state;
                        // success or failure comes back through the callbacks below.
                        ignoreCheck = false;
                        if (isChecked) {
                            presenter.addBlackList(userID);
                        } else {
                            presenter.removeBlackList(userID);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // Outside touches can't dismiss the dialog, which would leave the switch flipped
                // with neither a presenter call nor a revert.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    };

    @Override
    public void onAddBlackListSuc() {
        // Both blacklist success paths show flipper child 1.
        vf.setDisplayedChild(1);
    }

    @Override
    public void onRemoveBlackListSuc() {
        vf.setDisplayedChild(1);
        // Only the add flow continues to AddFriendInfoActivity and closes this screen; a plain
        // switch-off stays here.
        if (toAdd) {
            toAdd = false;
            Intent intent = new Intent(FriendInfoActivity.this, AddFriendInfoActivity.class);
            intent.putExtra("userID", userID);
            intent.putExtra("userName", nickName);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDeleteFriendSuc() {
        // The result makes ChatActivity finish once this screen closes.
        setResult(FRIEND_INFO_DELETE);
        finish();
    }

    @Override
    public void onAddBlackListFail() {
        // The listener is detached while reverting so the switch change raises no dialog, then
        // reattached.
        tbBlack.setOnCheckedChangeListener(null);
        tbBlack.setChecked(false);
        tbBlack.setOnCheckedChangeListener(blackListListener);
    }

    @Override
    public void onRemoveBlackListFail() {
        // Clears both flags the add flow may have set, then reverts the switch to blacklisted.
        ignoreCheck = false;
        toAdd = false;
        tbBlack.setOnCheckedChangeListener(null);
        tbBlack.setChecked(true);
        tbBlack.setOnCheckedChangeListener(blackListListener);
    }

    @Override
    public void onLoadSuccess(UserInfoBean response, boolean isRefresh) {
        nickName = response.getName();
        Picasso.with(this)
                .load(response.getAvatar())
                .fit()
                .into(ivAvatar);
        //姓名
        tvNickName.setText(String.format("%s", nickName));
        //id
        tvId.setText(String.format("聊天号:%s", response.getUserId()));
        //性别
        gender.setImageDrawable(response.getGender().equals("1") ? getResources().getDrawable(R.drawable.ic_male) : getResources().getDrawable(R.drawable.ic_female));
        // Relation 2 means blacklisted; on a first load this runs before the listener is attached,
        // so it raises no dialog.
        tbBlack.setChecked(response.getRelation() == 2);
        tbBlack.setOnCheckedChangeListener(blackListListener);
        if (!userID.equals(IMManager.getId())) {
            // Relation 1 shows child 0; any other relation shows child 1. The flipper stays hidden
            // on one's own profile.
            if (response.getRelation() == 1) {
                vf.setDisplayedChild(0);
            } else {
                vf.setDisplayedChild(1);
            }
            vf.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(int code, String message) {

    }
}
