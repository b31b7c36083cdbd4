/*
 * Shows a shop header above a list of the shop's goods, driven by ShopPresenter. The header holds
 * the logo, name, sales and favourite counts, and a follow button. onCreate builds the header,
 * wires pull-to-refresh and starts the first load; pull-down reloads from the start and pull-up
 * asks for the next page. Results come back through onLoadSuccess, where the refresh flag decides
 * whether the header is refilled and the list cleared. Tapping the follow button goes to the
 * presenter, whose result arrives in setFollowSuc and triggers a full reload.
 */
package com.jalrodex.mall.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.widget.PtrBaseView;
import com.jalrodex.common.widget.PtrWaterFall;

public class ShopActivity extends BaseMvpActivity<IShopView, ShopPresenter> implements IShopView, PtrBaseView.OnRefreshListener {

    private PtrWaterFall ptrListView;
    private ShopGoodAdapter shopGoodAdapter;
    private String shopId;
    private View headerView;
    private ShopBean.ShopInfoBean shopInfo;
    private ImageView ivLog;
    private TextView tvName;
    private TextView tvStatistic;
    private TextView tvFollow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("店铺");
        // The shop id comes from the launch query and is sent with every load; following uses the
        // id from the loaded shop data instead.
        shopId = getQueryParameter("shopId");
        ptrListView = (PtrWaterFall) findViewById(R.id.ptr_listView);

        // Inflated with no parent because it is attached to the list as a header, not placed into
        // a layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_shop, null);
        ivLog = (ImageView) headerView.findViewById(R.id.iv_log);
        tvName = (TextView) headerView.findViewById(R.id.tv_name);
        tvStatistic = (TextView) headerView.findViewById(R.id.tv_statistic);
        tvFollow = (TextView) headerView.findViewById(R.id.tv_follow);

        ptrListView.getRefreshContentView().addHeaderView(headerView);
        ptrListView.setRefreshListener(this);

        shopGoodAdapter = new ShopGoodAdapter(this);
        ptrListView.getRefreshContentView().setAdapter(shopGoodAdapter);

        // 收藏
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter ignores this tap until a first load has succeeded and its shop
                // info is set.
                presenter.doFollow();
            }
        });
        refreshData();
    }

    @Override
    public void setFollowSuc(boolean isFollow) {
        setFollow(isFollow);
        Toast.makeText(this, isFollow ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
        // Reloads so the favourite count in the header matches the new follow state.
        refreshData();
    }

    private void setFollow(boolean isFollow) {
        tvFollow.setText(isFollow ? "已收藏" : "+ 收藏");
    }

    @NonNull
    @Override
    public ShopPresenter createPresenter() {
        return new ShopPresenter();
    }

    private void refreshData() {
        presenter.loadData(shopId);
    }

    private void loadMore() {
        // With no paging value or once the last page has arrived, a pull-up fetches nothing and
        // ends at once.
        if (!TextUtils.isEmpty(presenter.getWp()) && !presenter.isEnd()) {
            presenter.loadMore(shopId);
        } else {
            ptrListView.refreshComplete();
        }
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
    public void onLoadSuccess(ShopBean response, boolean isRefresh) {
        // Only a refresh replaces the header and drops old goods; a later page is appended below
        // what is already shown.
        if (isRefresh) {
            shopGoodAdapter.clear();
            shopInfo = response.getShopInfo();
            Picasso.with(this).load(shopInfo.getLogo()).fit().into(ivLog);
            tvName.setText(response.getShopInfo().getShopName());
            tvStatistic.setText(String.format("销量%s | 收藏%s", shopInfo.getSales(), shopInfo.getFavCount()));
            setFollow(shopInfo.isIsFav());
        }
        shopGoodAdapter.addAll(response.getItems().getList());
        shopGoodAdapter.notifyDataSetChanged();
        // Ends the refresh indicator for both pull-down and pull-up loads.
        ptrListView.refreshComplete();
    }

    @Override
    public void onError(int code, String message) {
        // A failure only stops the refresh indicator; the current header and list stay as they
        // were.
        ptrListView.refreshComplete();
    }
}
