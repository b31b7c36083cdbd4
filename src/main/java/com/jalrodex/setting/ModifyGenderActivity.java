/*
 * Lets the user pick a gender and submits it through ModifyGenderPresenter, closing once the
 * presenter reports success. The current gender arrives as the "gender" query parameter, "1" for
 * male and "2" for female. The radio group's listener keeps the gender field in step with the
 * selection.
 */
package com.jalrodex.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;

public class ModifyGenderActivity extends BaseMvpActivity<IModifyGenderView, ModifyGenderPresenter> implements IModifyGenderView, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final String TAG = "ModifyGenderActivity";
    private RadioGroup radioGroup = null;
    private RadioButton rbMale = null;
    private RadioButton rbFemal = null;
    private TextView tvSubmit = null;
    private String gender = null;
    private final String GENDER_MALE = "1";
    private final String GENDER_FEMALE = "2";

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity_modify_gender;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setTitle(getResources().getText(R.string.setting_modify_gender));
        radioGroup = (RadioGroup) findViewById(R.id.rg_setting_gender);
        rbMale = (RadioButton) findViewById(R.id.rb_setting_male);
        rbFemal = (RadioButton) findViewById(R.id.rb_setting_femal);
        tvSubmit = (TextView) findViewById(R.id.tv_setting_submit_gender);
        radioGroup.setOnCheckedChangeListener(this);
        tvSubmit.setOnClickListener(this);
        rbMale.setChecked(true);

        gender = getQueryParameter("gender");
        // Any value other than "1", null included, selects female. With "2", the check moves from
        // male to female, the listener fires and gender becomes "2". With "1", male is already
        // checked, so no change fires and gender keeps the "1" just read.
        radioGroup.check(GENDER_MALE.equals(gender) ? rbMale.getId() : rbFemal.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @NonNull
    @Override
    public ModifyGenderPresenter createPresenter() {
        return new ModifyGenderPresenter();
    }

    @Override
    public void onLoadSuccess(Object data, boolean refresh) {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onClick(View v) {
        // Sends whatever gender currently holds. onError does nothing, so a failed request leaves
        // the screen open without a message.
        presenter.modifyGender(gender);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == rbMale.getId())
            gender = GENDER_MALE;
        else
            gender = GENDER_FEMALE;
    }

    @Override
    public void modifySuccess() {
        finish();
    }
}
