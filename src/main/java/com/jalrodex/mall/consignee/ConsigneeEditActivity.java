/*
 * Form for creating or editing one shipping address. With an incoming consignee id it loads that
 * record through the presenter and fills the fields; without one it starts blank. Province, city
 * and district come only from the SelectCityView picker or its location lookup, and are kept in
 * fields rather than read from the screen. The title-bar button checks the form and calls the
 * presenter's add or edit. On success an EventBus event is posted so other screens update, and the
 * activity closes.
 */
package com.jalrodex.mall.consignee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.ConsigneeAddedEvent;
import com.jalrodex.common.eventBus.ConsigneeEditEvent;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.common.widget.SelectCityView;

import org.greenrobot.eventbus.EventBus;

public class ConsigneeEditActivity extends BaseMvpActivity<IConsigneeEditView, ConsigneeEditPresenter>
        implements IConsigneeEditView, SelectCityView.OnCitySelectedListener, View.OnClickListener {
    public static final String EXTRA_CONSIGNEE_ID = "extra_consignee_id";
    private EditText etName, etPhone, etAddress;
    private TextView tvPCA;
    private SelectCityView cityView;
    /**
     * Null means add mode. It picks the title, skips the initial load and makes confirm call add
     * rather than edit.
     */
    private String consigneeId;
    private String province, city, area;//省 市 区
    private String name, phone, address;//收货人 联系方式 地址

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consignee_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvPCA = (TextView) findViewById(R.id.tv_pca);
        etAddress = (EditText) findViewById(R.id.et_address);
        cityView = new SelectCityView(this);
        cityView.setOnCitySelectedListener(this);
        tvPCA.setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);

        Intent intent = getIntent();
        consigneeId = intent.getStringExtra(EXTRA_CONSIGNEE_ID);
        setTitle(consigneeId == null ? "添加联系人" : "编辑联系人");
        titleBar.setRightText("完成");
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(v);
            }
        });

        if (consigneeId != null) {
            presenter.loadData(consigneeId);
        }
    }


    @NonNull
    @Override
    public ConsigneeEditPresenter createPresenter() {
        return new ConsigneeEditPresenter();
    }

    private void confirm(View view) {
        name = etName.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        address = etAddress.getText().toString().trim();
        // Every field must be non-empty after trimming. The region parts stay null until the
        // picker or a load sets them, so they go through TextUtils.isEmpty.
        boolean complete = !name.isEmpty() && !phone.isEmpty() && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(area) && !address.isEmpty();

        if (complete) {
            if (consigneeId == null) {
                presenter.add(name, phone, province, city, area, address);
            } else {
                presenter.edit(consigneeId, name, phone, province, city, area, address);
            }
        } else {
            XMToast.makeText("信息不完整", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAddSuccess(Object result) {
        // The add result comes back as a plain Object, so it is turned into JSON and parsed again
        // to read its consigneeId field. The event then carries the values captured in confirm, so
        // listeners get the new address without reloading.
        String json = new Gson().toJson(result);
        ConsigneeAddedBean bean = new Gson().fromJson(json,ConsigneeAddedBean.class);

        //收货地址添加成功后发通知更新联系人
        EventBus.getDefault().post(new ConsigneeAddedEvent(bean.getConsigneeId(),name,phone,province,city,area,address));

        onBackPressed();
    }

    @Override
    public void onEditSuccess() {
        //收货地址编辑成功后发通知更新联系人
        EventBus.getDefault().post(new ConsigneeEditEvent());
        // The edit event carries no data, so listeners such as the list must reload to see the
        // change.
        onBackPressed();
    }

    @Override
    public void onLoadSuccess(ConsigneeListBean.ConsigneesBean.Consignee data, boolean refresh) {
        etName.setText(data.getName());
        etPhone.setText(data.getPhone());
        tvPCA.setText(String.format("%s %s %s", data.getProvince(), data.getCity(), data.getDistrict()));
        etAddress.setText(data.getAddress());

        // Stored so that confirm passes its completeness check and the picker opens at the saved
        // region without the user choosing again.
        province = data.getProvince();
        city = data.getCity();
        area = data.getDistrict();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onCitySelected(String province, String city, String area) {
        // Ends the progress shown when a location lookup was started from onClick.
        hideProgress();
        this.province = province;
        this.city = city;
        this.area = area;
        tvPCA.setText(String.format("%s %s %s", province, city, area));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_pca) {
            cityView.show(getWindow(), province, city, area);
        } else if (id == R.id.ll_location) {
            // The location result arrives through onCitySelected, which hides this progress again.
            cityView.requestLocation();
            showProgress();
        }
    }
}
