/*
 * Buyer refund application form for one order. onCreate reads the order id from the launch query,
 * binds the views and asks the presenter for refund options, and onLoadSuccess fills the type,
 * reason and method spinners and the refund ceiling. The camera view opens a photo picker, and
 * each result becomes both a removable thumbnail and an entry in the photos list. refund checks
 * the form against the ceiling and passes everything, photos included, to the presenter. On
 * success the form broadcasts an order change, routes to this order's refund history and closes.
 */
package com.jalrodex.mall.order.refund.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.common.eventBus.OrderChangedEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.mall.order.refund.R;
import com.jalrodex.mall.order.refund.bean.RefundApplyBean;
import com.jalrodex.mall.order.refund.bean.RefundApplyBean.TypesBean;
import com.jalrodex.mall.order.refund.iview.IRefundView;
import com.jalrodex.mall.order.refund.presenter.RefundPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;

/**
 * 买家申请退款页面
 */

public class RefundActivity extends BaseMvpActivity<IRefundView, RefundPresenter> implements IRefundView, View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int MAX_PHOTO_COUNT = 3;
    private AppCompatSpinner spType;
    private AppCompatSpinner spReason;
    private AppCompatSpinner spMethod;
    private EditText etMoney;
    private EditText etRemark;
    private String orderId;
    private TextView tvMaxRefund;
    private FlowLayout flPhoto;
    private ImageView ivCamera;
    /**
     * Ceiling taken from the loaded options. It stays 0 until onLoadSuccess, so refund rejects
     * every amount before then.
     */
    private double maxRefund;
    /**
     * Local file paths of the chosen evidence photos, in the order added, sent unchanged to the
     * presenter.
     */
    private List<String> photos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.mor_activity_refund;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("退款");
        orderId = getQueryParameter("orderId");
        spType = findViewById(R.id.sp_type);
        spReason = findViewById(R.id.sp_reason);
        spMethod = findViewById(R.id.sp_method);
        etMoney = findViewById(R.id.et_money);
        etRemark = findViewById(R.id.et_remark);
        tvMaxRefund = findViewById(R.id.tv_max_refund);
        flPhoto = findViewById(R.id.fl_photo);
        ivCamera = findViewById(R.id.iv_camera);
        ivCamera.setOnClickListener(this);
        // The spinners have no adapters until this load succeeds.
        presenter.loadData(orderId);
    }

    @Override
    @NonNull
    public RefundPresenter createPresenter() {
        return new RefundPresenter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_camera) {
            if (photos.size() < MAX_PHOTO_COUNT) {
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                // Asks only for the remaining slots; for example, with one photo already chosen
                // the picker allows 2 more.
                intent.putExtra("max_num", MAX_PHOTO_COUNT -photos.size());
                startActivityForResult(intent, REQUEST_CODE_PHOTO);
            } else {
                XMToast.makeText(String.format("上传凭证最多%d张", MAX_PHOTO_COUNT), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The picker returns the chosen paths as a serializable list under this key.
                    List<String> list = (List<String>) data.getSerializableExtra("extra_result");
                    for (String path : list) {
                        photos.add(path);
                        View view = LayoutInflater.from(this).inflate(R.layout.mor_comment_item_image, flPhoto, false);
                        ImageView ivPhoto = view.findViewById(R.id.iv_image);
                        Picasso.with(this).load(Uri.fromFile(new File(path))).fit().into(ivPhoto);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                flPhoto.removeView(v);
                                // Removes the first path equal to this one, matching the thumbnail
                                // just removed.
                                photos.remove(path);
                            }
                        });
                        // Inserts each thumbnail before the layout's current last child, so that
                        // child stays at the end and the photos keep their pick order.
                        flPhoto.addView(view, flPhoto.getChildCount() - 1);
                    }
                }
                break;
        }
    }

    public void refund(View view) {
        // Long.MIN_VALUE is AdapterView.INVALID_ROW_ID, which a spinner reports when nothing is
        // selected, for example before onLoadSuccess or when a list came back empty.
        if (spType.getSelectedItemId() == Long.MIN_VALUE ||
                spReason.getSelectedItemId() == Long.MIN_VALUE ||
                spMethod.getSelectedItemId() == Long.MIN_VALUE ||
                etMoney.getText().toString().isEmpty()) {
            XMToast.makeText("请先完善信息再提交", Toast.LENGTH_LONG).show();
            return;
        }
        double doubleMoney;
        try {
            doubleMoney = Double.parseDouble(etMoney.getText().toString().trim());
        } catch (NumberFormatException e) {
            XMToast.makeText("请先完善信息再提交", Toast.LENGTH_LONG).show();
            return;
        }
        // Accepts amounts above 0 up to and including the ceiling; with maxRefund 50, an amount of
        // 50 passes while 0 and 50.01 are rejected.
        if (doubleMoney > maxRefund || doubleMoney <= 0) {
            XMToast.makeText(String.format("退款金额必须大于0小于%s元", maxRefund), Toast.LENGTH_LONG).show();
            return;
        }
        int type = ((TypesBean) spType.getSelectedItem()).getTypeId();
        int reason = ((RefundApplyBean.TypesBean) spReason.getSelectedItem()).getTypeId();
        int method = ((RefundApplyBean.TypesBean) spMethod.getSelectedItem()).getTypeId();
        // The amount goes to the presenter as the trimmed text, not as the parsed double.
        String money = etMoney.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();

        presenter.refund(orderId, type, reason, method, money, remark, photos);
    }

    @Override
    public void onLoadSuccess(RefundApplyBean response, boolean isRefresh) {
        // Each spinner lists TypesBean items whose getTypeId values refund sends; ArrayAdapter
        // shows each item's toString text.
        ArrayAdapter<TypesBean> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, response.getTypes());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spType.setAdapter(typeAdapter);
        ArrayAdapter<TypesBean> reasonAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, response.getCauses());
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spReason.setAdapter(reasonAdapter);
        ArrayAdapter<TypesBean> methodAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, response.getWays());
        methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMethod.setAdapter(methodAdapter);
        spMethod.setSelection(0);
        // With a single refund method the spinner is locked on it; with none it is disabled, and
        // refund then reports incomplete input.
        spMethod.setEnabled(response.getWays().size() > 1);
        // The ceiling arrives as a string; it is parsed for the comparison but shown as received
        // in the hint.
        maxRefund = Double.parseDouble(response.getMaxRefundAmount());
        tvMaxRefund.setText(String.format("本次最多退款%s元", response.getMaxRefundAmount()));
    }

    @Override
    public void onError(int code, String message) {
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendRefundSuccess() {
        // Notifies OrderChangedEvent subscribers that the order changed, then opens this order's
        // refund history and closes the form.
        EventBus.getDefault().post(new OrderChangedEvent());
        UriDispatcher.getInstance().dispatch(this, "jalrodex://mallRefundHistory?orderId=" + orderId);
        finish();
    }
}
