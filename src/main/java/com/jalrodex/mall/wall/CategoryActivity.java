/*
 * Lists a category's goods in a two-column staggered grid, with an optional grid of sub-categories
 * as a full-width first row. The cateId and optional type from the launch query are passed to
 * CategoryPresenter on the first load, on pull-down and on pull-up. Results arrive in
 * onLoadSuccess. On a refresh it resets the adapter and updates the title and header, and in every
 * case it appends the items and ends the refresh indicator.
 */
package com.jalrodex.mall.wall;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.widget.PtrBaseView;
import com.jalrodex.common.widget.PtrRecyclerView;

public class CategoryActivity extends BaseMvpActivity<BaseMvpView<WallBean>, CategoryPresenter> implements BaseMvpView<WallBean>, PtrBaseView.OnRefreshListener, PtrRecyclerView.OnRefreshListener {

    private PtrRecyclerView ptrListView;
    private CategoryAdapter adapter;
    private String cateId;
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.mw_activity_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("类目");
        cateId = getQueryParameter("cateId");
        type = getQueryParameter("type");
        ptrListView = (PtrRecyclerView) findViewById(R.id.ptr_listview);

        // Lays items out in two vertical columns; gaps are not repaired automatically, so span
        // assignments are reset by hand below.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        ptrListView.setLayoutManager(layoutManager);
        ptrListView.getRefreshContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Clears cached span assignments on every scroll state change so items can be
                // placed again across the two columns.
                layoutManager.invalidateSpanAssignments();
            }
        });
        ptrListView.setRefreshListener(this);

        adapter = new CategoryAdapter(this);
        ptrListView.setAdapter(adapter);

        presenter.loadData(cateId, type);
    }

    @NonNull
    @Override
    public CategoryPresenter createPresenter() {
        return new CategoryPresenter();
    }

    @Override
    public void onPullDown() {
        presenter.loadData(cateId, type);
    }

    @Override
    public void onPullUp() {
        // Once the last page has arrived, a pull-up ends at once without a request.
        if (!presenter.isEnd()) {
            presenter.loadMore(cateId, type);
        } else {
            ptrListView.refreshComplete();
        }
    }

    @Override
    public void onLoadSuccess(WallBean response, boolean isRefresh) {
        if (isRefresh) {
            // Keeps the title set in onCreate when the response carries none.
            if (!TextUtils.isEmpty(response.getTitle())) {
                setTitle(response.getTitle());
            }
            adapter.clear();
            // The header is added right after clear, so it lands at index 0 ahead of the items;
            // with no categories there is no header row.
            if (response.getCategories() != null && !response.getCategories().isEmpty()) {
                adapter.setHeaderData(new CategoryAdapter.CategoryHeaderBean(response.getCategories()));
            }
        }
        adapter.addItemData(response.getItems());
        adapter.notifyDataSetChanged();
        ptrListView.refreshComplete();
    }

    @Override
    public void onError(int code, String message) {
        ptrListView.refreshComplete();
    }
}
