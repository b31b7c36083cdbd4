/*
 * Checkout screen that reads orders, from and type from the launching URI, asks CashierPresenter
 * to load the order summary, and lets the user pick Alipay or WeChat and optionally spend points.
 * onCreate must set the presenter's activity before loadData, because the Alipay path builds its
 * PayTask from it. The loaded CashierBean is kept in response and drives the points controls, the
 * request sent by pay and the success or failure links. Alipay results come back through
 * paySuccess from the presenter, while WeChat results arrive as a WXPayEvent on EventBus.
 * directQuit decides whether Back leaves at once or asks first.
 */
package com.jalrodex.bmall.cashier;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.bmall.R;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.PayResultEvent;
import com.jalrodex.common.eventBus.WXPayEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CashierActivity extends BaseMvpActivity<ICashierView, CashierPresenter> implements ICashierView, CompoundButton.OnCheckedChangeListener {


    private LinearLayout llAliPay;
    private ImageView ivAlipay;
    private TextView tvAlipay;
    private RadioButton rbAlipay;
    private LinearLayout llWeChatPay;
    private ImageView ivWechat;
    private TextView tvWechat;
    private RadioButton rbWechat;
    private TextView tvTotalPrice;
    private TextView tvHaixu;
    /**
     * Starts true to match the Alipay row being offered first; onCheckedChanged flips it, and pay
     * reads it to choose the payment channel.
     */
    private boolean isAliPay = true;

    /**
     * Required query parameter; when empty the screen aborts in onCreate before any view is bound.
     */
    private String orders;

    private String from;

    private String type;

    private LinearLayout llScore;
    private ImageView ivScore;
    private TextView tvScore;
    private TextView tvScoreRemain;
    private EditText etScore;
    private SwitchCompat swScore;
    private View llEtScore;
    /**
     * Kept so onBackPressed can dismiss a still-open confirmation before leaving once directQuit
     * becomes true.
     */
    private AlertDialog dialog;

    //是否直接退出
    private boolean directQuit;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("收银台");

        // All three values come from the launching URI; only orders is mandatory, and from and
        // type go to the presenter only when non-empty.
        orders = getQueryParameter("orders");
        from = getQueryParameter("from");
        type = getQueryParameter("type");


        // Returning here skips view binding, the presenter load and EventBus registration, and
        // sends the user to the order list instead.
        if (TextUtils.isEmpty(orders)) {
            XMToast.makeText("服务器繁忙", Toast.LENGTH_LONG).show();
            UriDispatcher.getInstance().dispatch(this, "jalrodex://mallOrderList");
            finish();
            return;
        }

        // The points section stays hidden until onLoadSuccess has data to fill it.
        llScore = (LinearLayout) findViewById(R.id.ll_score);
        llScore.setVisibility(View.GONE);

        llAliPay = (LinearLayout) findViewById(R.id.ll_alipay);
        llAliPay.setVisibility(View.VISIBLE);
        llWeChatPay = (LinearLayout) findViewById(R.id.ll_we_chat_pay);

        ivScore = (ImageView) findViewById(R.id.iv_score);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvScoreRemain = (TextView) findViewById(R.id.tv_score_remain);
        swScore = (SwitchCompat) findViewById(R.id.sw_socre);
        llEtScore = findViewById(R.id.ll_et_score);
        etScore = (EditText) findViewById(R.id.et_score);

        ivAlipay = (ImageView) findViewById(R.id.iv_alipay);
        tvAlipay = (TextView) findViewById(R.id.tv_alipay);
        rbAlipay = (RadioButton) findViewById(R.id.rb_alipay);
        ivWechat = (ImageView) findViewById(R.id.iv_wechat_pay);
        tvWechat = (TextView) findViewById(R.id.tv_wechat_pay);
        rbWechat = (RadioButton) findViewById(R.id.rb_wechat_pay);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvHaixu = (TextView) findViewById(R.id.tv_hai_xu);

        rbAlipay.setEnabled(true);
        rbAlipay.setOnCheckedChangeListener(this);

        rbWechat.setEnabled(true);
        rbWechat.setOnCheckedChangeListener(this);

        // Unchecking clears the points input, so pay then reads an empty string and sends no point
        // parameter.
        swScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                llEtScore.setVisibility(isChecked?View.VISIBLE:View.GONE);
                if (!isChecked) {
                    etScore.setText("");
                }
            }
        });

        // The presenter needs the activity before any Alipay payment, so it is set before the load
        // starts.
        presenter.setActivity(this);
        presenter.loadData(orders, from, type);
        // Registration lets onEvent receive the WeChat payment result.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the finished activity no longer gets
        // WXPayEvent posts.
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public CashierPresenter createPresenter() {
        return new CashierPresenter();
    }


    /**
     * Stores the bean for pay, doSuccess and doFail, then fills the points texts; for example a
     * balance of 300 and a max of 100 show both figures and leave the switch usable.
     */
    @Override
    public void onLoadSuccess(CashierBean response, boolean isRefresh) {
        this.response = response;
        llScore.setVisibility(View.VISIBLE);
        tvScoreRemain.setText(String.format("现有积分%d",response.getPointAmountBalance()));
        etScore.setHint(String.format("本次购买最多可使用%d积分",response.getPointAmountMax()));
        tvTotalPrice.setText(String.format("合计：%s",response.getTotalPrice()));

        // Any of these conditions locks the points feature: the switch is forced off and greyed
        // with its labels, so no points can be entered; a max of 0 or a balance of 0 is enough.
        if (!response.isCanUsePoint() || response.getPointAmountMax()<=0 || response.getPointAmountBalance()<=0) {
            swScore.setChecked(false);
            disableView(ivScore);
            disableView(tvScore);
            disableView(tvScoreRemain);
            disableView(swScore);
        }
    }


    @Override
    public void onError(int code, String message) {
        // Only code 1002 closes the screen at once and lets later Back presses skip the
        // confirmation; other codes leave the user on the page.
        directQuit = code == 1002;
        if (directQuit) {
            finish();
        }
    }

    /**
     * Stays null until onLoadSuccess runs, and pay ignores taps until then.
     */
    private CashierBean response;

    /**
     * Reads the entered points, checks them against the loaded maximum, then asks the presenter
     * for the chosen channel using the loaded payId.
     */
    public void pay(View view) {
        if (response != null) {

            // With a max of 100, an input of 150 shows the limit toast and stops; an empty input
            // skips the check and no points are sent.
            String point = etScore.getText().toString().trim();

            //兜底策略
            if (!TextUtils.isEmpty(point) && Integer.parseInt(point) > response.getPointAmountMax()) {
                XMToast.makeText(String.format("最多可使用%d积分", response.getPointAmountMax()), Toast.LENGTH_LONG).show();
                return;
            }


            // The channel follows the last checked radio button, defaulting to Alipay.
            if (isAliPay) {
                presenter.payByAlipay(response.getPayId(), point);
            } else {
                presenter.payByWXPay(response.getPayId(), point);
            }
        }
    }

    /**
     * Called by the presenter after an Alipay status it treats as success, or after a balance
     * payment succeeds.
     */
    @Override
    public void paySuccess() {
        doSuccess();
    }

    /**
     * Broadcasts success, opens the server-supplied success link or the order list when none is
     * given, then marks directQuit so closing needs no confirmation.
     */
    private void doSuccess() {
        EventBus.getDefault().post(new PayResultEvent(true));

        if (response != null && !TextUtils.isEmpty(response.getSuccessLink())) {
            UriDispatcher.getInstance().dispatch(this, response.getSuccessLink());
        } else {
            UriDispatcher.getInstance().dispatch(this, "jalrodex://mallOrderList");
        }
        directQuit = true;
        finish();
    }

    /**
     * Broadcasts failure and opens the fail link or the order list; it does not finish, leaving
     * that to the Back confirmation that calls it.
     */
    private void doFail() {
        EventBus.getDefault().post(new PayResultEvent(false));

        if (response != null && !TextUtils.isEmpty(response.getFailLink())) {
            UriDispatcher.getInstance().dispatch(this, response.getFailLink());
        } else {
            UriDispatcher.getInstance().dispatch(this, "jalrodex://mallOrderList");
        }
    }

    /**
     * RadioButton and SwitchCompat are TextView subclasses, so they must be checked before the
     * TextView branch or they would only be recoloured and stay enabled.
     */
    private void disableView(View v) {
        if (v instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) v;
            radioButton.setEnabled(false);
        } else if (v instanceof SwitchCompat) {
            v.setEnabled(false);
        } else if (v instanceof ImageView) {
            ImageView imageView = (ImageView) v;
            // mutate gives this view its own drawable state, so the colour filter does not spread
            // to other views sharing the same image.
            Drawable d = imageView.getDrawable().mutate();
            d.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#D1D1D1"), PorterDuff.Mode.SRC_IN));
        } else if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setTextColor(Color.parseColor("#D1D1D1"));
        }
    }

    /**
     * Keeps the two payment radio buttons mutually exclusive by hand: tapping WeChat sets isAliPay
     * false and unchecks Alipay, whose callback then arrives with false and returns at the first
     * check.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) { return; }
        if (buttonView == rbAlipay) {
            isAliPay = true;
            rbWechat.setChecked(false);
        } else if (buttonView == rbWechat) {
            isAliPay = false;
            rbAlipay.setChecked(false);
        }else if (buttonView == swScore) {
            llEtScore.setVisibility(isChecked?View.VISIBLE:View.GONE);
        }
    }

    /**
     * WeChat payment outcomes arrive here rather than through the presenter; failure only shows a
     * toast and keeps the user on the screen to retry.
     */
    @Subscribe
    public void onEvent(WXPayEvent event) {
        if (event.success) {
            Toast.makeText(this, "支付成功",Toast.LENGTH_SHORT).show();
            doSuccess();
        } else {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When directQuit is set the screen closes straight away; otherwise a confirmation dialog asks
     * first, and cancelling it leaves everything unchanged.
     */
    @Override
    public void onBackPressed() {

        if (directQuit) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            super.onBackPressed();
        } else {
            dialog = new AlertDialog.Builder(this)
                    .setMessage("确定要退出支付哦?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doFail();
                            dialog.dismiss();
                            // The outer class's super call is needed inside the anonymous
                            // listener; calling this activity's onBackPressed would just build the
                            // dialog again.
                            CashierActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            dialog.show();
        }
    }
}
