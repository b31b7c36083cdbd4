/*
 * Reads the phone and password, hands them to LoginPresenter, and on success stores the user's id
 * and sign in UserConfig, posts a LoginEvent and opens the mine page by URI. The activity also
 * subscribes to LoginEvent itself, so its own post finishes it, and so does a login made through
 * registration. The register and forgotten-password links start their activities from class name
 * strings.
 */
package com.jalrodex.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.bean.LoginBean;
import com.jalrodex.common.eventBus.LoginEvent;
import com.jalrodex.common.route.UriDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * jalrodex://login: phone and password; links to registration and the forgotten-password steps.
 */
public class LoginActivity extends BaseMvpActivity<ILoginView, LoginPresenter> implements ILoginView, View.OnClickListener {

    private EditText etPhone, etPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getText(R.string.login_title));
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        // Registered from onCreate to onDestroy, not only while visible, so a LoginEvent posted
        // while another screen is in front still finishes this one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login) {
            // The phone is trimmed; the password is passed as typed, so leading or trailing spaces
            // in it are kept.
            presenter.login(etPhone.getText().toString().trim(), etPassword.getText().toString());
        } else {
            String cls = v.getId() == R.id.tv_register ? "RegisterCheckSmsCodeActivity" : "ForgetPasswordStep1Activity";
            // The class is named by string, so a wrong name fails only when the link is tapped,
            // not at build time.
            startActivity(new Intent().setClassName(this, "com.jalrodex.login." + cls));
        }
    }

    @Override
    public void onLoadSuccess(LoginBean response, boolean isRefresh) {
        // Saved before the event goes out, so any subscriber that reads UserConfig already sees
        // the new user.
        UserConfig.setUserInfo(response.getUser().getUserId(), response.getUser().getSign());
        EventBus.getDefault().post(new LoginEvent(response));
        // The post above also reaches onEvent here, which finishes this activity; the mine page
        // still opens from it.
        UriDispatcher.getInstance().dispatch(this, "jalrodex://mine");
    }

    @Override
    public void onError(int code, String message) {
        // NetworkCallback has already toasted the server's msg.
    }

    /** Any login, this screen's own or registration's, closes the login screen. */
    @Subscribe
    public void onEvent(LoginEvent event) {
        finish();
    }
}
