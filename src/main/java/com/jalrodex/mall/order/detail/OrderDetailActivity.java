/*
 * Screen showing one order, identified by the orderId and orderType query parameters, whose rows
 * come from an adapter and whose actions come from the buttons map in the loaded response.
 * onCreate starts the load through the presenter, and onLoadSuccess fills the adapter, the total
 * and each action control. Cancel, delete and receipt confirmation each go through a confirmation
 * dialog to the presenter, whose success callbacks post OrderChangedEvent. This activity also
 * subscribes to that event, so an order change reloads the details while it stays registered.
 */
package com.jalrodex.mall.order.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.OrderChangedEvent;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.widget.PtrBaseView;
import com.jalrodex.common.widget.PtrListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailActivity extends BaseMvpActivity<IOrderDetailView, OrderDetailPresenter> implements IOrderDetailView {

    private PtrListView ptrListView;
    private OrderDetailAdapter adapter;
    private String orderId;
    private String orderType;
    private TextView tvTotalPrice;
    private TextView tvPay;
    private TextView tvConfirmReceived;
    private TextView tvComment;

    private OrderDetailBean response;

    @Override
    protected int getLayoutId() {
        return R.layout.mod_activity_order_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("订单详情");

        // Both values are read once here and passed unchanged to every load; cancel, delete and
        // receipt calls use orderId alone.
        orderId = getQueryParameter("orderId");
        orderType = getQueryParameter("orderType");

        ptrListView = (PtrListView) findViewById(R.id.ptr_list_view);
        // Reloads in this class come only from onCreate and from OrderChangedEvent.
        ptrListView.setMode(PtrBaseView.Mode.NONE);

        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        tvConfirmReceived = (TextView) findViewById(R.id.tv_confirm_received);
        tvComment = (TextView) findViewById(R.id.tv_comment);

        adapter = new OrderDetailAdapter(this);
        adapter.setOrderId(orderId);
        ListView listView = ptrListView.getRefreshContentView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        presenter.loadData(orderId, orderType);
        // Registration comes after the first load is requested; any event posted later, including
        // by this screen, starts another load.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public OrderDetailPresenter createPresenter() {
        return new OrderDetailPresenter();
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void cancelSuccess() {
        // Unregistering before posting keeps this finishing screen from reloading on its own
        // event, while other subscribers of the event still receive it.
        finish();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new OrderChangedEvent());
    }

    @Override
    public void deleteSuccess() {
        finish();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new OrderChangedEvent());
    }

    @Override
    public void confirmReceivedSuccess() {
        EventBus.getDefault().post(new OrderChangedEvent());
    }

    @Subscribe
    public void onEvent(OrderChangedEvent event) {
        presenter.loadData(orderId, orderType);
    }

    @Override
    public void onLoadSuccess(final OrderDetailBean response, boolean isRefresh) {
        this.response = response;
        adapter.setOrderDetailBean(response);
        adapter.notifyDataSetChanged();
        tvTotalPrice.setText(String.format("合计: %s", response.getTotalPrice()));

        // Only one title-bar action fits, so cancel takes precedence when both showCanceling and
        // showDeleting are present. Each path asks for confirmation before calling the presenter
        // with orderId.
        if (response.getButtons().containsKey("showCanceling")) {
            titleBar.setRightText("取消订单");
            titleBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
                    builder.setMessage("确认要取消订单吗");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.cancelOrder(orderId);
                        }
                    });
                    builder.create().show();
                }
            });
        } else if (response.getButtons().containsKey("showDeleting")) {
            titleBar.setRightText("删除订单");
            titleBar.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
                    builder.setMessage("确认要删除订单吗");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.deleteOrder(orderId);
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            // With neither key the slot is hidden, so an action from an earlier load is gone.
            titleBar.setRightText(null);
        }

        // Keys are checked only for presence. For showPaying and showEvaluating the mapped value
        // is a route handed to UriDispatcher on click, so those actions need no presenter call.
        if (response.getButtons().containsKey("showPaying")) {
            tvPay.setVisibility(View.VISIBLE);
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(OrderDetailActivity.this, response.getButtons().get("showPaying"));
                }
            });
        } else {
            tvPay.setVisibility(View.GONE);
        }

        // Each footer control is shown or hidden on every load, so a button disappears once a
        // reloaded response drops its key.
        if (response.getButtons().containsKey("showReceiving")) {
            tvConfirmReceived.setVisibility(View.VISIBLE);
            tvConfirmReceived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
                    builder.setMessage("确认收到货了吗");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.confirmReceived(orderId);
                        }
                    });
                    builder.create().show();
                }
            });
        } else {
            tvConfirmReceived.setVisibility(View.GONE);
        }

        if (response.getButtons().containsKey("showEvaluating")) {
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(OrderDetailActivity.this, response.getButtons().get("showEvaluating"));
                }
            });
        } else {
            tvComment.setVisibility(View.GONE);
        }
    }
}
