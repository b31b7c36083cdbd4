/*
 * Shows after-sale orders in a pull-to-refresh list, reusing the order list presenter and adapter.
 * Each resume, pull-down, successful cancel, delete or receive confirmation, and OrderChangedEvent
 * reloads from the first page. Pull-up asks for the next page only while the presenter reports
 * more data and a non-empty paging cursor. Every load result, including a failure, ends the
 * refresh spinner.
 */
package com.jalrodex.mall.order.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.OrderChangedEvent;
import com.jalrodex.common.widget.PtrBaseView;
import com.jalrodex.common.widget.PtrListView;

import org.greenrobot.eventbus.Subscribe;

public class AfterSaleActivity extends BaseMvpActivity<IOrderListPagerView, OrderListPresenter>
        implements IOrderListPagerView, PtrBaseView.OnRefreshListener {

    private PtrListView ptrListView;
    private OrderListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_after_sale;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("售后");
        ptrListView = (PtrListView) findViewById(R.id.ptr_list_view);
        ptrListView.setRefreshListener(this);
        // The presenter is passed to the adapter, so actions started from a row report back
        // through this activity's success callbacks.
        adapter = new OrderListAdapter(this, presenter);
        ListView listView = ptrListView.getRefreshContentView();
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows state changed on other screens, at the cost of one
        // request per return.
        refreshData();
    }

    private void refreshData() {
        presenter.loadAfterSaleData();
    }

    private void loadMore() {
        // Both checks must pass; otherwise no request is sent, so the spinner is stopped here or
        // it would keep spinning.
        if (!presenter.isEnd() && !TextUtils.isEmpty(presenter.getWp())) {
            presenter.loadAfterSaleMore();
        } else {
            ptrListView.refreshComplete();
        }
    }

    @Override
    public OrderListPresenter createPresenter() {
        return new OrderListPresenter();
    }

    @Override
    public void cancelSuccess() {
        refreshData();
    }

    @Override
    public void deleteSuccess() {
        refreshData();
    }

    @Override
    public void confirmReceivedSuccess() {
        refreshData();
    }

    @Subscribe
    public void onEvent(OrderChangedEvent orderChangedEvent) {
        refreshData();
    }

    @Override
    public void onPullDown() {
        refreshData();
    }

    @Override
    public void onPullUp() {
        loadMore();
    }

    @Override
    public void onLoadSuccess(OrderListBean response, boolean isRefresh) {
        // A null response or missing list leaves the current rows unchanged, but the spinner is
        // still stopped below.
        if (response != null && response.getOrders() != null
                && response.getOrders().getList() != null) {
            // Only a refresh clears the rows first; a page load hands its list to setOrderList on
            // top of the existing rows.
            if (isRefresh) {
                adapter.clear();
            }
            adapter.setOrderList(response.getOrders().getList());
            adapter.notifyDataSetChanged();
        }
        ptrListView.refreshComplete();
    }

    @Override
    public void onError(int code, String message) {
        // Errors only stop the spinner; rows from earlier loads stay on screen.
        ptrListView.refreshComplete();
    }
}
