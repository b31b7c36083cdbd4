/*
 * Shows friend requests in a pull-to-refresh list, with a title-bar action that opens the
 * add-friend route. The first load starts from the onIMLogin hook rather than onCreate. Pulling
 * down reloads from the start and pulling up asks for more until the presenter reports the end.
 * onLoadSuccess replaces or appends rows depending on isRefresh, and both success and error end
 * the refresh indicator.
 */
package com.jalrodex.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.widget.PtrRecyclerView;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.NewFriendsAdapter;
import com.jalrodex.im.bean.UserApplyListBean;
import com.jalrodex.im.iView.INewFriendsView;
import com.jalrodex.im.presenter.NewFriendsPresenter;

public class NewFriendsActivity extends IMBaseActivity<INewFriendsView, NewFriendsPresenter> implements INewFriendsView, PtrRecyclerView.OnRefreshListener {

    public NewFriendsAdapter adapter;
    private PtrRecyclerView ptr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新的好友");
        titleBar.setRightText("添加朋友");
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriDispatcher.getInstance().dispatch(NewFriendsActivity.this, "jalrodex://addNewFriend");
            }
        });
        ptr = findViewById(R.id.ptr);
        ptr.setLayoutManager(new LinearLayoutManager(this));
        ptr.setRefreshListener(this);
        // The adapter is handed the presenter along with the context.
        adapter = new NewFriendsAdapter(this, getPresenter());
        ptr.setAdapter(adapter);
    }

    @Override
    protected void onNewMessage() {

    }

    @Override
    protected void onIMLogin() {
        // Loading waits for the IM login hook, not onCreate.
        presenter.loadData();
    }

    @NonNull
    @Override
    public NewFriendsPresenter createPresenter() {
        return new NewFriendsPresenter();
    }

    @Override
    public void onLoadSuccess(UserApplyListBean response, boolean isRefresh) {
        // A refresh replaces the rows; otherwise the page is appended, so 20 rows plus a 20-row
        // page gives 40.
        if (isRefresh) {
            adapter.clear();
        }
        adapter.addAll(response.getList());
        adapter.notifyDataSetChanged();
        ptr.refreshComplete();
    }

    @Override
    public void onError(int code, String message) {
        // Ends the refresh indicator on failure too, so a failed pull does not leave it running;
        // no message is shown.
        ptr.refreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullDown() {
        presenter.loadData();
    }

    @Override
    public void onPullUp() {
        // No request is made once the presenter reports the last page.
        if (!presenter.isEnd()) {
            presenter.loadMore();
        }
    }
}
