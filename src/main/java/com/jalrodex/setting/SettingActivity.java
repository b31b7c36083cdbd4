/*
 * Shows the signed-in user's profile and routes edits: name and gender open their own screens by
 * URI. The photo row opens a cropping picker whose result is uploaded as the avatar, and logout
 * clears the local session. SettingPresenter loads the profile into onLoadSuccess, which keeps the
 * MineBean for the gender link. Returning from the name or gender screens reloads the profile in
 * onResume, while the cancelRefresh flag suppresses that reload after the photo picker.
 */
package com.jalrodex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.common.eventBus.LogoutEvent;
import com.jalrodex.common.network.HttpConnection;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.login.UserConfig;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置界面
 *
 */

public class SettingActivity extends BaseMvpActivity<ISettingView, SettingPresenter> implements ISettingView, View.OnClickListener {

    private final String TAG = "SettingActivity";

    private LinearLayout llSetPhoto = null;
    private LinearLayout llSetName = null;
    private LinearLayout llSetPlace = null;
    private LinearLayout llSetGender = null;
    private LinearLayout llVersion = null;
    private LinearLayout llAbout = null;

    private RoundedImageView ivPhoto = null;
    private TextView tvName = null;
    private TextView tvAccount = null;
    private TextView btnLogout = null;
    private TextView tvVersion = null;
    private TextView tvGender;


    private String avatarFilePath = null;

    /**
     * Request code matched in onActivityResult to recognise the photo picker's result.
     */
    private final int REQUEST_CODE_TAKE_PICTURE = 0;

    private MineBean mine;

    /**
     * True from opening the photo picker until the resume that follows it, which skips reloading
     * the profile.
     */
    private boolean cancelRefresh;
    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        llSetPhoto = (LinearLayout) findViewById(R.id.ll_setting_photo);
        llSetPhoto.setOnClickListener(this);
        llSetName = (LinearLayout) findViewById(R.id.ll_setting_name);
        llSetName.setOnClickListener(this);
        llSetGender = (LinearLayout) findViewById(R.id.ll_setting_gender);
        llSetGender.setOnClickListener(this);
        ivPhoto = (RoundedImageView) findViewById(R.id.iv_setting_photo);
        ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tvName = (TextView) findViewById(R.id.tv_setting_name);
        tvAccount = (TextView) findViewById(R.id.tv_setting_account);
        tvGender = (TextView) findViewById(R.id.tv_setting_gender);

        btnLogout = (TextView) findViewById(R.id.btn_setting_logout);
        btnLogout.setOnClickListener(this);


        setTitle("设置");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    // The picker returns paths under "extra_result". Only the first is used, and
                    // an empty or missing list leaves the avatar unchanged.
                    List<String> list = data.getStringArrayListExtra("extra_result");
                    if (list != null && !list.isEmpty()) {
                        // Kept in a field because onModifyAvatarSuc later shows this local file
                        // instead of reloading the avatar from the server.
                        avatarFilePath = list.get(0);
                        presenter.modifyAvatar(avatarFilePath);
                    }
                    break;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any other resume reloads the profile, so changes made on the name and gender screens
        // appear on return.
        if(!cancelRefresh){
            presenter.loadData();
        }
        cancelRefresh = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadSuccess(MineBean mine, boolean refresh) {
        this.mine = mine;
        // A failure while loading the avatar image is swallowed so the name, account and gender
        // still get filled.
        try {
            Picasso.with(this).load(mine.getAvatar()).fit().into(ivPhoto);
        } catch (Exception e) {

        }
        tvName.setText(mine.getNickName());
        tvAccount.setText(mine.getAccount());
        // Gender "1" shows 男; any other value, null included, shows 女.
        tvGender.setText("1".equals(mine.getGender()) ? "男" : "女");
    }

    @Override
    public void onError(int code, String message) {
        Toast.makeText(this, code + ":" + message, Toast.LENGTH_SHORT).show();
    }

    @NonNull
    @Override
    public SettingPresenter createPresenter() {
        return new SettingPresenter();
    }

    @Override
    public void onClick(View v) {
        // Clearing the flag here means only takePhoto, which sets it again, leads to a resume that
        // skips the reload.
        cancelRefresh = false;
        int id = v.getId();
        if (id == R.id.ll_setting_photo) {
            takePhoto();
        } else if (id == R.id.ll_setting_name) {
            UriDispatcher.getInstance().dispatch(this, "jalrodex://modifyName");
        } else if (id == R.id.ll_setting_gender) {
            // Taps are ignored until the profile has loaded, because the current gender is passed
            // as the query parameter that ModifyGenderActivity reads.
            if (mine != null)
                UriDispatcher.getInstance().dispatch(this, "jalrodex://modifyGender" + "?gender=" + mine.getGender());
        } else if (id == R.id.btn_setting_logout) {
            // The local session is cleared right after calling logout, without using any result
            // from it. Stored user info and the request sign are emptied, a LogoutEvent is posted,
            // and the app returns to the index before this screen finishes.
            presenter.logout();
            UserConfig.setUserInfo("", "");
            //用户已退出登录，发送退出登录事件
            EventBus.getDefault().post(new LogoutEvent());
            //set LoginSign to empty string
            HttpConnection.getInstance().setSign("");
            UriDispatcher.getInstance().dispatch(this, "jalrodex://index");
            finish();
        }
    }

    private void takePhoto() {
        cancelRefresh = true;
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Asks the picker to crop; startActivityForResult pairs with REQUEST_CODE_TAKE_PICTURE in
        // onActivityResult.
        intent.putExtra("extra_is_crop", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public void onModifyAvatarSuc(Object response) {
        Picasso.with(this).load(new File(avatarFilePath)).fit().into(ivPhoto);

    }
}
