/*
 * Lists the user's shipping addresses with pull-to-refresh paging and lets the user pick, edit or
 * add one. Pull-down and start-up reload the first page, while pull-up asks the presenter for the
 * next page using its stored wp cursor and end flag. Picking an item posts a ConsigneeSelected
 * event and closes the screen; edit and add open ConsigneeEditActivity. The screen is registered
 * on EventBus from onCreate to onDestroy, so edit and add events from that form reload the list.
 */
package com.jalrodex.mall.consignee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.ConsigneeAddedEvent;
import com.jalrodex.common.eventBus.ConsigneeEditEvent;
import com.jalrodex.common.eventBus.ConsigneeSelected;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.widget.PtrBaseView;
import com.jalrodex.common.widget.PtrListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConsigneeListActivity extends BaseMvpActivity<BaseMvpView<ConsigneeListBean>, ConsigneeListPresenter>
        implements BaseMvpView<ConsigneeListBean>, ConsigneeAdapter.Listener, PtrBaseView.OnRefreshListener {
    private ConsigneeAdapter adapter;
    private TextView tvEmpty;
    private PtrListView ptrListView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consignee_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("联系人");
        titleBar.setRightText("添加");
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConsigneeListActivity.this, ConsigneeEditActivity.class));
            }
        });
        ptrListView = (PtrListView) findViewById(R.id.ptr_list_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        ptrListView.setRefreshListener(this);

        // The adapter gets the presenter's network request object, and this activity as its edit
        // and select listener.
        adapter = new ConsigneeAdapter(this, presenter.getNetworkRequest(), this);
        ListView listView = ptrListView.getRefreshContentView();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        refreshData();
        // Registration pairs with the unregister in onDestroy. Without it, the bus would keep a
        // reference to the destroyed activity and keep calling its subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public ConsigneeListPresenter createPresenter() {
        return new ConsigneeListPresenter();
    }

    private void refreshData() {
        presenter.loadData();
    }

    private void loadMore() {
        // No request without a wp cursor from an earlier page, or once the last page has been
        // reached; the pull-up then ends at once.
        if (presenter.isEnd() || TextUtils.isEmpty(presenter.getWp())) {
            ptrListView.refreshComplete();
            return;
        }
        presenter.loadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the OK result on to this screen's own caller before reloading.
            setResult(RESULT_OK);
            refreshData();
        }
    }

    @Override
    public void onPullDown() {
        refreshData();
    }

    @Override
    public void onPullUp() {
        // loadMore repeats the isEnd check and also requires a cursor. Either way, refreshComplete
        // stops the pull-up indicator.
        if (!presenter.isEnd()) {
            loadMore();
        } else {
            ptrListView.refreshComplete();
        }
    }

    @Override
    public void onEdit(String id) {
        Intent intent = new Intent(this, ConsigneeEditActivity.class);
        intent.putExtra(ConsigneeEditActivity.EXTRA_CONSIGNEE_ID, id);
        startActivity(intent);
    }

    @Override
    public void onSelectItem(ConsigneeListBean.ConsigneesBean.Consignee item) {

        //选择联系人后发通知更新联系人
        EventBus.getDefault().post(new ConsigneeSelected(item.getConsigneeId(), item.getName(), item.getPhone(),
                item.getProvince(), item.getCity(), item.getDistrict(), item.getAddress()));
        onBackPressed();
    }

    /**
     * 订阅ConsigneeEditEvent事件的方法
     */
    @Subscribe
    public void onEvent(ConsigneeEditEvent event){
        // Reloads from the first page so the changed address shows.
        refreshData();
    }

    /**
     * 订阅ConsigneeAddedEvent事件的方法
     */
    @Subscribe
    public void onEvent(ConsigneeAddedEvent event){
        // A new address also closes the list. The added event itself carries the new address to
        // other subscribers, so no selection is needed here.
        refreshData();
        finish();
    }

    @Override
    public void onLoadSuccess(ConsigneeListBean data, boolean refresh) {
        // An empty first page shows tvEmpty and leaves the adapter as it was.
        if (refresh && data.getConsignees().getList().isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            ptrListView.setVisibility(View.GONE);
        } else {
            // A refresh replaces the rows; a later page is appended to them.
            if (refresh) adapter.clear();
            adapter.addAll(data.getConsignees().getList());
            adapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            ptrListView.setVisibility(View.VISIBLE);
        }
        ptrListView.refreshComplete();
    }

    @Override
    public void onError(int code, String message) {
        // Only stops the refresh indicator; the current rows and visibility stay as they were.
        ptrListView.refreshComplete();
    }
}
