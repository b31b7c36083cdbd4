/*
 * Edits the user's name: the title bar's right button submits the text through
 * ModifyNamePresenter. On success the new name is posted as a ModifyNameEvent before the screen
 * closes.
 */
package com.jalrodex.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.ModifyNameEvent;

import org.greenrobot.eventbus.EventBus;

public class ModifyNameActivity extends BaseMvpActivity<IModifyNameView, ModifyNamePresenter> implements IModifyNameView {

    private EditText etModifyName;

    private final String TAG = "ModifyNameActivity";


    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity_modify_name;
    }

    @NonNull
    @Override
    public ModifyNamePresenter createPresenter() {
        return new ModifyNamePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改名称");
        titleBar.setRightText("完成");
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etModifyName.getText().toString();
                // Blank or whitespace-only input shows a toast and sends nothing. Otherwise the
                // text goes out untrimmed, so " abc " is sent with its spaces.
                if (name == null || name.trim().isEmpty()) {
                    Toast.makeText(ModifyNameActivity.this, "请先输入修改内容", Toast.LENGTH_SHORT).show();
                } else {
                    presenter.modifyName(name);
                }
            }
        });
        // Assigned after the listener is set. This works because the listener reads the field only
        // when tapped, which happens after onCreate.
        etModifyName = (EditText) findViewById(R.id.et_modify_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadSuccess(Object data, boolean refresh) {
        // Reads the field again rather than the response, so the event carries the text as typed.
        EventBus.getDefault().post(new ModifyNameEvent(etModifyName.getText().toString()));
        finish();
    }

    @Override
    public void onError(int code, String message) {

    }
}
