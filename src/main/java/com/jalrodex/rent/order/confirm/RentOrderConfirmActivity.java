/*
 * Runs the rent order confirmation screen. On creation it reads the cart list from the launch
 * query, asks the presenter to confirm it, and fills the list adapter and total price once the
 * result arrives. Point edits, card choice and consignee changes come back through adapter
 * callbacks and EventBus events, and are kept in fields next to the confirmed response. The pay
 * handler checks those fields against the response's limits, then asks the presenter to generate
 * the order, whose pay link is dispatched before the screen closes. Pay does nothing until the
 * confirmed response has arrived.
 */
package com.jalrodex.rent.order.confirm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.ConsigneeAddedEvent;
import com.jalrodex.common.eventBus.ConsigneeSelected;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RentOrderConfirmActivity extends BaseMvpActivity<IRentOrderConfirmView, RentOrderConfirmPresenter>
    implements IRentOrderConfirmView, RentOrderConfirmAdapter.OnOpenConsigneeListListener {

    private final String TAG = "OrderConfirmActivity";
    private TextView tvTotalPrice;
    private ListView listView;
    private RentOrderConfirmAdapter adapter;
    private String checkedCartList;
    /**
     * Stays null until a SelectCardEvent arrives, and is passed to order generation as it stands.
     */
    private String cardId;
    /**
     * Holds the typed point amount as text: "0" or null after confirmation, depending on whether
     * points can be used, and then whatever the edit callback supplies.
     */
    private String point;
    private String pointKeep;

    private RentOrderConfirmBean.ConsigneeInfoBean consigneeSelected;
    private RentOrderConfirmBean response;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_rent_order_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setTitle("确认订单");
        // Reads the "cartList" query value, which is sent unchanged to the presenter's confirm
        // request.
        checkedCartList = getQueryParameter("cartList");

        listView = (ListView) findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        // The adapter and total-price view are created before the confirm request because the
        // success callback writes to both.
        adapter = new RentOrderConfirmAdapter(this, this);
        listView.setAdapter(adapter);

        presenter.orderConfirm(checkedCartList);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public RentOrderConfirmPresenter createPresenter() {
        return new RentOrderConfirmPresenter();
    }

    public void pay(View view) {
        if (response != null) {
            // A consignee comes either from the confirm response or from one of the two consignee
            // events; without one, the order is not generated.
            if (consigneeSelected == null) {
                XMToast.makeText("添加联系方式后再付款", Toast.LENGTH_SHORT).show();
            } else {
                // The point check runs only when points are both shown and usable. This is also
                // what keeps a null point from being parsed, since point is null exactly when
                // points are not usable.
                if (response.getPointShow().isShowPoint() && response.isCanUsePoint()) {
                    if (response.getPointShow().isPointAmountIsInt()) {
                        if (response.getPointAmountBalance() < Integer.valueOf(point) || response.getPointAmountMax() < Integer.valueOf(point)) {
                            XMToast.makeText("请修改订单数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        // In the non-integer case the entered amount is scaled by 100 before
                        // comparing. For example, point "1.5" is checked as 150 against both the
                        // balance and the maximum.
                        if (Double.valueOf(response.getPointAmountBalance()) < Double.valueOf(point) * 100 || Double.valueOf(response.getPointAmountMax()) < Double.valueOf(point) * 100) {
                            XMToast.makeText("请修改订单数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if (response.getPointShow().isShowTimelessPoint() && response.isCanUseTimelessPoint()) {
                    if (response.getPointShow().isTimelessPointIsInt()) {
                        if (response.getTimelessPoint() < Integer.valueOf(pointKeep) || response.getTimelessPointAmountMax() < Integer.valueOf(pointKeep)) {
                            XMToast.makeText("请修改订单数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (Double.valueOf(response.getTimelessPoint()) < Double.valueOf(pointKeep) * 100 || Double.valueOf(response.getTimelessPointAmountMax()) < Double.valueOf(pointKeep) * 100) {
                            XMToast.makeText("请修改订单数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }


                // Reached only after both point checks pass; any failed check shows a toast and
                // returns before this call.
                presenter.orderGenerate(consigneeSelected.getConsigneeId(), response, point, pointKeep, cardId);
            }
        }
    }

    @Override
    public void onOpenConsigneeList() {
        UriDispatcher.getInstance().dispatch(this, "jalrodex://consigneeList");
    }

    @Override
    public void onSelectCard() {
        SelectCardFragment.show(getSupportFragmentManager(), response);
    }


    @Override
    public void onEditPointChanged(String str) {
        // Empty input is stored as "0" so that the number parsing in pay always has a value.
        point = TextUtils.isEmpty(str) ? "0" : str;
    }

    @Override
    public void onEditPointKeepChanged(String str) {
        pointKeep = TextUtils.isEmpty(str) ? "0" : str;
    }


    @Subscribe
    public void onEvent(ConsigneeSelected selected) {
        RentOrderConfirmBean.ConsigneeInfoBean info = new RentOrderConfirmBean.ConsigneeInfoBean();
        info.setName(selected.name);
        info.setPhone(selected.phone);
        info.setProvince(selected.province);
        info.setCity(selected.city);
        info.setDistrict(selected.district);
        info.setAddress(selected.address);
        info.setConsigneeId(selected.consigneeId);
        adapter.setConsigneeInfoBean(info);
        this.consigneeSelected = info;
    }

    @Subscribe
    public void onEvent(SelectCardEvent event) {
        if (event != null) {
            cardId = event.cardId;
            // Updates the stored response as well as the field, then hands the response back to
            // the adapter so the chosen card name is shown.
            response.setCardId(event.cardId);
            response.setCardName(event.cardName);
            adapter.setOrderConfirmBean(response);
        }

    }

    @Subscribe
    public void onEvent(ConsigneeAddedEvent event) {
        // Builds the same consignee bean as the ConsigneeSelected handler, so a newly added
        // consignee is selected immediately.
        RentOrderConfirmBean.ConsigneeInfoBean info = new RentOrderConfirmBean.ConsigneeInfoBean();
        info.setName(event.name);
        info.setPhone(event.phone);
        info.setProvince(event.province);
        info.setCity(event.city);
        info.setDistrict(event.district);
        info.setAddress(event.address);
        info.setConsigneeId(event.consigneeId);
        adapter.setConsigneeInfoBean(info);
        this.consigneeSelected = info;
    }

    @Override
    public void onOrderConfirmSuccess(RentOrderConfirmBean response) {
        this.response = response;
        // Resets both point fields on every confirm result. A usable kind starts at "0"; an
        // unusable one is null and is skipped by pay's checks.
        if (response.isCanUsePoint()) {
            point = "0";
        } else {
            point = null;
        }
        if (response.isCanUseTimelessPoint()) {
            pointKeep = "0";
        } else {
            pointKeep = null;
        }
        // The response's own consignee becomes the initial selection, replacing any earlier one.
        consigneeSelected = response.getConsigneeInfo();
        adapter.setOrderConfirmBean(response);
        tvTotalPrice.setText(String.format("合计: %s", response.getTotalPrice()));
    }

    @Override
    public void onOrderConfirmFail() {
        // A failed confirmation leaves nothing to show, so the screen is closed.
        onBackPressed();
    }

    @Override
    public void onOrderGenerateSuccess(RentOrderGenerateBean response) {
        String link = response.getPayLink();
        // Only a non-empty pay link navigates and closes the screen; otherwise the screen stays
        // open.
        if(!TextUtils.isEmpty(link)) {
            UriDispatcher.getInstance().dispatch(this, link);
            onBackPressed();
        }
    }

    /**
     * Both generic callbacks have empty bodies, so results reach this screen only through the
     * dedicated callbacks above.
     */
    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {

    }
}
