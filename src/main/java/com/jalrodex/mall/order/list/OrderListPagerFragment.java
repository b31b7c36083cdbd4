/*
 * Shows one tab's pull-to-refresh order list for a single status. initView reads the status from
 * the arguments and attaches an OrderListAdapter built with this fragment's presenter. The first
 * page reloads on resume, on pull-down and on any OrderChangedEvent. Pull-up fetches the next page
 * only while the presenter reports more data and a non-empty wp. A successful cancel, delete or
 * confirm-received posts OrderChangedEvent, so every registered page reloads, not just the one
 * where the action happened.
 */
package com.jalrodex.mall.order.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.jalrodex.common.eventBus.OrderChangedEvent;
import com.jalrodex.common.fragment.BaseMvpFragment;
import com.jalrodex.common.widget.PtrBaseView;
import com.jalrodex.common.widget.PtrListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 订单列表每个页的内容
 */
public class OrderListPagerFragment extends BaseMvpFragment<IOrderListPagerView, OrderListPresenter> implements IOrderListPagerView, PtrBaseView.OnRefreshListener {

    public static final String EXTRA_ORDER_STATUS = "extra_order_status";
    private PtrListView ptrListView;
    private OrderListAdapter adapter;
    private String status;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list_pager;
    }

    @Override
    protected void initView(View rootView) {
        // Must run before any load, because every request sends this status.
        status = getArguments().getString(EXTRA_ORDER_STATUS);
        ptrListView = (PtrListView) rootView.findViewById(R.id.ptr_list_view);
        ptrListView.setRefreshListener(this);
        // Hands the adapter the same presenter so its button dialogs report back to this fragment.
        adapter = new OrderListAdapter(getContext(),presenter);
        ListView listView = ptrListView.getRefreshContentView();
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the subscription for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes the list after returning from an order page opened
        // by a row tap.
        super.onResume();
        // 刷新列表
        refreshData();
    }

    private void refreshData() {
        presenter.loadData(status);
    }

    private void loadMore() {
        // With no further page or an empty wp, the spinner is stopped at once and no request is
        // sent.
        if (presenter.isEnd() || TextUtils.isEmpty(presenter.getWp())) {
            ptrListView.refreshComplete();
            return;
        }
        presenter.loadMore(status);
    }


    @Override
    public OrderListPresenter createPresenter() {
        return new OrderListPresenter();
    }

    @Override
    public void cancelSuccess() {
        // Posting the event rather than reloading directly also refreshes the other tabs, whose
        // contents may change after the action.
        EventBus.getDefault().post(new OrderChangedEvent());
    }

    @Override
    public void deleteSuccess() {
        EventBus.getDefault().post(new OrderChangedEvent());
    }

    @Override
    public void confirmReceivedSuccess() {
        EventBus.getDefault().post(new OrderChangedEvent());
    }

    @Subscribe
    public void onEvent(OrderChangedEvent event) {
        refreshData();
    }

    // ************************************
    // 这边是ListView的下拉刷新逻辑
    // **********************************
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

        // A response missing orders or the list only stops the spinner and leaves the current rows
        // as they are.
        if (response == null || response.getOrders() == null
                || response.getOrders().getList() == null) {
            ptrListView.refreshComplete();
            return;
        }

        // A refresh replaces all rows, while a load-more appends them after the existing rows.
        if (isRefresh) {
            adapter.clear();
        }
        adapter.setOrderList(response.getOrders().getList());
        adapter.notifyDataSetChanged();
        ptrListView.refreshComplete();
    }

    @Override
    public void onError(int code, String error) {
        // Errors only end the refresh animation. Rows already shown stay in place.
        ptrListView.refreshComplete();
    }
}
