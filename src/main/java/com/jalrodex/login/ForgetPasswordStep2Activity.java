/*
 * Runs the second step of the reset: it takes the phone from step one through EXTRA_PHONE, reads a
 * new password and asks ForgetPasswordStep2Presenter to set it. Both outcomes route to the login
 * screen through UriDispatcher. Only success shows a confirmation toast and finishes this screen.
 */
package com.jalrodex.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.route.UriDispatcher;

public class ForgetPasswordStep2Activity extends BaseMvpActivity<IForgetPasswordStep2View, ForgetPasswordStep2Presenter>
        implements IForgetPasswordStep2View {

    /**
     * Intent extra key that step one fills with the verified phone.
     */
    public static final String EXTRA_PHONE = "extra_phone";

    private EditText etPassword;

    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password_step2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("重置密码");
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        etPassword = (EditText) findViewById(R.id.et_password);
    }

    @NonNull
    @Override
    public ForgetPasswordStep2Presenter createPresenter() {
        return new ForgetPasswordStep2Presenter();
    }

    /**
     * Has the public void (View) shape that a layout android:onClick attribute calls; this class
     * sets no listener. A password that is empty after trimming sends nothing.
     */
    public void confirm(View view) {
        String password = etPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(password)) {
            presenter.resetPassword(phone, password);
        }

    }

    @Override
    public void resetPasswordSuccess() {
        Toast.makeText(this, "更改密码成功", Toast.LENGTH_SHORT).show();
        UriDispatcher.getInstance().dispatch(this, "jalrodex://login");
        finish();
    }

    @Override
    public void resetPasswordFail() {
        // Unlike on success, this screen is not finished, so it stays beneath the login screen.
        UriDispatcher.getInstance().dispatch(this, "jalrodex://login");
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {

    }
}
