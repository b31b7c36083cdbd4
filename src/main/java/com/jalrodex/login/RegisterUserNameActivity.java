/*
 * Runs the last registration step. It takes the phone and password passed by
 * RegisterCheckSmsCodeActivity, lets the user pick an avatar, enter a nickname and choose a
 * gender, then calls RegisterUserNamePresenter.register. Tapping the avatar asks for camera and
 * storage permission on Android 6.0 and above, then opens PhotoPickerActivity. The picked path
 * comes back in onActivityResult and is shown with Picasso. On success a LoginEvent is posted on
 * the default EventBus, which closes the earlier registration screen, and the app routes to the
 * mine page.
 */
package com.jalrodex.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.eventBus.LoginEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RegisterUserNameActivity extends BaseMvpActivity<IRegisterUserNameView, RegisterUserNamePresenter>
        implements View.OnClickListener, IRegisterUserNameView {

    /**
     * Extra keys for the phone and password; RegisterCheckSmsCodeActivity fills both.
     */
    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    /**
     * Request code for the photo picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    private static final int REQUEST_CODE_REQUEST_PERMISSION = 1;
    private RoundedImageView rivAvatar;
    private EditText etNickname;
    private RadioGroup rgGender;
    private TextView tvComplete;

    /**
     * Runtime permissions requested together before the picker opens.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String phone;
    private String password;
    /**
     * Stays null until a photo is picked and is passed to register as it is, so registration can
     * proceed without an avatar.
     */
    private String avatarFilePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_user_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("完善资料");
        phone = getIntent().getStringExtra(PHONE);
        password = getIntent().getStringExtra(PASSWORD);
        rivAvatar = (RoundedImageView) findViewById(R.id.riv_avatar);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        rgGender = (RadioGroup) findViewById(R.id.rg_gender);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        rivAvatar.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
    }

    @NonNull
    @Override
    public RegisterUserNamePresenter createPresenter() {
        return new RegisterUserNamePresenter();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.riv_avatar) {
            // Below Android 6.0 these permissions are granted at install time, so the picker opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE_REQUEST_PERMISSION);
            } else {
                takePhoto();
            }
        } else if (i == R.id.tv_complete) {
            String nickname = etNickname.getText().toString().trim();
            String gender;
            // A checked first child of rgGender sends gender "1"; anything else, including no
            // selection, sends "2".
            RadioButton radioButton = (RadioButton) rgGender.getChildAt(0);
            if (radioButton.isChecked()) {
                gender = "1";
            } else {
                gender = "2";
            }
            // Nickname is the only field checked before registering.
            if (!TextUtils.isEmpty(nickname)) {
                presenter.register(phone, password, nickname, gender, avatarFilePath);
            } else {
                XMToast.makeText("请输入你的昵称", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the previous avatar path unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    // The picker returns a list of paths under "extra_result". Only the first path
                    // is used, and an empty or missing list keeps the old avatar.
                    List<String> list = (List<String>) data.getSerializableExtra("extra_result");
                    if (list != null && !list.isEmpty()) {
                        avatarFilePath = list.get(0);
                        Picasso.with(this).load(Uri.fromFile(new File(avatarFilePath))).into(rivAvatar);
                    }
                    break;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks each permission again with checkSelfPermission instead of reading grantResults.
        // If any is still denied, the picker does not open and nothing is shown.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        takePhoto();
    }

    private void takePhoto() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Asks the picker to crop the image through the "extra_is_crop" key.
        intent.putExtra("extra_is_crop", true);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    public void registerSuccess(LoginBean response) {
        // Posted before routing away; RegisterCheckSmsCodeActivity finishes when it receives this
        // event.
        EventBus.getDefault().post(new LoginEvent(response));
        // The server's tip is shown only when it is non-empty.
        if (!TextUtils.isEmpty(response.getTip())) {
            XMToast.makeText(response.getTip(), Toast.LENGTH_LONG).show();
        }
        UriDispatcher.getInstance().dispatch(this, "jalrodex://mine");
        finish();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {

    }
}
