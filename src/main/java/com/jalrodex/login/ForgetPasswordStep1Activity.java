/*
 * Runs the first step of a password reset. The user enters a phone number and asks for an SMS code
 * through ForgetPasswordStep1Presenter, then submits the code they received. Pressing send
 * disables the button and starts a countdown: a main-thread Handler posts a message to itself once
 * a second. A verified code opens ForgetPasswordStep2Activity with the phone that was sent, and
 * this screen then finishes.
 */
package com.jalrodex.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;

public class ForgetPasswordStep1Activity extends BaseMvpActivity<IForgetPasswordStep1View, ForgetPasswordStep1Presenter>
        implements IForgetPasswordStep1View, View.OnClickListener {

    private static final int MSG_UPDATE_TIME = 1;

    private EditText etPhone;
    private EditText etSmsCode;
    private TextView tvSend;
    private TextView tvNext;

    /**
     * Each tick with timeLeft zero or more shows that value, decrements it and posts the next tick
     * one second later. Once timeLeft is below zero, the tick resets it to 60 and re-enables send.
     * From a click, ticks at 1 s through 61 s show 60 down to 0, and the tick at 62 s restores the
     * button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_TIME:
                    if (timeLeft < 0) {
                        timeLeft = 60;
                        if (tvSend != null) {
                            tvSend.setText("发送验证码");
                            setSendButtonEnable();
                        }
                    } else {
                        // If tvSend is null, no next tick is posted and the countdown stops.
                        if (tvSend != null) {
                            tvSend.setText(String.format("剩余%ds", timeLeft--));
                            Message message = Message.obtain();
                            message.what = MSG_UPDATE_TIME;
                            handler.sendMessageDelayed(message, 1000);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Holds the phone as it was when send was pressed; the check and step two use this value, not
     * later edits to the field.
     */
    private String checkedPhone;
    /**
     * Only requestCodeSuccess sets this and nothing here clears it, so once a code has been sent,
     * errors no longer reset the countdown.
     */
    private boolean requestCodeSuccess;
    private int timeLeft;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password_step1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("重置密码");
        etPhone = (EditText) findViewById(R.id.et_phone);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvSend.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MSG_UPDATE_TIME);
    }

    @NonNull
    @Override
    public ForgetPasswordStep1Presenter createPresenter() {
        return new ForgetPasswordStep1Presenter();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_send) {
            String phone = etPhone.getText().toString().trim();
            // An empty phone does nothing. Otherwise the countdown starts at once, before the
            // server answers, and onError rolls it back if the request fails.
            if (!TextUtils.isEmpty(phone)) {
                checkedPhone = phone;
                presenter.requestSmsCode(phone);
                Message message = Message.obtain();
                message.what = MSG_UPDATE_TIME;
                timeLeft = 60;
                setSendButtonDisable();
                handler.sendMessageDelayed(message, 1000);
            }
        } else if (i == R.id.tv_next) {
            String smsCode = etSmsCode.getText().toString().trim();
            // Next is silently ignored until a code request has succeeded and both a phone and a
            // code are present.
            if (!TextUtils.isEmpty(checkedPhone) && requestCodeSuccess && !TextUtils.isEmpty(smsCode)) {
                presenter.checkSmsCode(checkedPhone, smsCode);
            }
        }
    }

    private void setSendButtonEnable() {
        tvSend.setEnabled(true);
        tvSend.setTextColor(getResources().getColor(R.color.login_sms_code_text_enable));
        tvSend.setBackgroundResource(R.drawable.bg_sms_code_background_enable);
    }

    private void setSendButtonDisable() {
        tvSend.setEnabled(false);
        tvSend.setTextColor(getResources().getColor(R.color.login_sms_code_text_disable));
        tvSend.setBackgroundResource(R.drawable.bg_sms_code_background_disable);
    }

    @Override
    public void requestCodeSuccess() {
        requestCodeSuccess = true;
    }

    @Override
    public void checkCodeSuccess() {
        Intent intent = new Intent(this, ForgetPasswordStep2Activity.class);
        intent.putExtra(ForgetPasswordStep2Activity.EXTRA_PHONE, checkedPhone);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {
        // Only a failure before any code was sent resets the button. Pending ticks are dropped,
        // and timeLeft -1 sends the immediate tick into its reset branch.
        if (!requestCodeSuccess) {
            handler.removeMessages(MSG_UPDATE_TIME);
            timeLeft = -1;
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }
}
