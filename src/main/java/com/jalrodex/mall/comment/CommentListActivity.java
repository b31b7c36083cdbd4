/*
 * Shows an item's comments in a pull-to-refresh list, using the "itemId" query parameter for every
 * request. Creation and pull-down call the presenter's loadData, whose result replaces the adapter
 * contents. Pull-up calls loadMore only while the presenter's isEnd is false, and that result is
 * appended. Each success or error ends the refresh indicator.
 */
package com.jalrodex.mall.comment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.widget.PtrRecyclerView;

public class CommentListActivity extends BaseMvpActivity<BaseMvpView<CommentListBean>, CommentListPresenter> implements BaseMvpView<CommentListBean>, PtrRecyclerView.OnRefreshListener {
    private PtrRecyclerView ptr;
    private CommentListAdapter adapter;
    private String itemId;

    @Override
    protected int getLayoutId() {
        return R.layout.mc_activity_comment_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("累计评价");
        itemId = getQueryParameter("itemId");

        ptr = (PtrRecyclerView) findViewById(R.id.ptr);
        ptr.setLayoutManager(new LinearLayoutManager(this));
        ptr.setRefreshListener(this);
        adapter = new CommentListAdapter(this);
        ptr.setAdapter(adapter);

        presenter.loadData(itemId);
    }

    @Override
    @NonNull
    public CommentListPresenter createPresenter() {
        return new CommentListPresenter();
    }

    @Override
    public void onLoadSuccess(CommentListBean response, boolean isRefresh) {
        if (isRefresh) {
            adapter.setDatas(response);
        } else {
            // Appended pages add only comments, so the rating summary from the last full load
            // stays as the first row.
            adapter.addAll(response);
        }
        adapter.notifyDataSetChanged();
        ptr.refreshComplete();
    }

    @Override
    public void onError(int code, String message) {
        // Errors only stop the refresh indicator and leave the shown list as it was.
        ptr.refreshComplete();
    }

    @Override
    public void onPullDown() {
        presenter.loadData(itemId);
    }

    @Override
    public void onPullUp() {
        if (!presenter.isEnd()) {
            presenter.loadMore(itemId);
        }
    }
}
