/*
 * Search screen for users to add as friends. The adapter reports the typed ID through onSearch,
 * which stores it, rejects an empty value with a toast, and otherwise asks the presenter to
 * search. searchSuccess replaces the adapter's list; onError shows a toast chosen by error code. A
 * pull-down repeats the search with the stored ID. Every outcome ends the pull indicator with
 * refreshComplete.
 */
package com.jalrodex.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jalrodex.common.bean.SearchUserBean;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.common.widget.PtrRecyclerView;
import com.jalrodex.im.Constants;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.SearchFriendsAdapter;
import com.jalrodex.im.iView.IAddNewFriendsView;
import com.jalrodex.im.presenter.AddNewFriendPresenter;

import java.util.List;

public class AddNewFriendsActivity extends IMBaseActivity<IAddNewFriendsView, AddNewFriendPresenter>
        implements IAddNewFriendsView, PtrRecyclerView.OnRefreshListener, SearchFriendsAdapter.OnSearchListener{
    private final String TAG = "AddNewFriendsActivity";
    private PtrRecyclerView lvSearchResults;
    private SearchFriendsAdapter adapter;
    private String userId;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_add_new_friends;
    }

    @NonNull
    @Override
    public AddNewFriendPresenter createPresenter() {
        return new AddNewFriendPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加好友");
        adapter = new SearchFriendsAdapter(this, this);
        lvSearchResults = (PtrRecyclerView) findViewById(R.id.lv_friends);
        lvSearchResults.setAdapter(adapter);
        lvSearchResults.setLayoutManager(new LinearLayoutManager(this));
        lvSearchResults.setRefreshListener(this);
    }

    @Override
    protected void onNewMessage() {

    }

    @Override
    protected void onIMLogin() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadSuccess(Object response, boolean isRefresh) {

    }

    @Override
    public void onError(int code, String message) {
        Log.i(TAG, "onError=" + code + ":" + message);
        // Two codes get fixed messages; any other code is shown raw together with its message.
        if (6013 == code) {
            Toast.makeText(this, "用户登录失效，请重新登录。", Toast.LENGTH_SHORT).show();
        } else if (code == 6011) {
            Toast.makeText(this, "该用户不存在", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, code + ":" + message, Toast.LENGTH_SHORT).show();
        }
        // Stops the pull indicator whether the failed search came from the adapter or a pull-down.
        lvSearchResults.refreshComplete();
    }

    @Override
    public void searchSuccess(List<SearchUserBean.UsersBean> searchResults) {
        adapter.setDatas(searchResults);
        adapter.notifyDataSetChanged();
        lvSearchResults.refreshComplete();
    }

    @Override
    public void onPullDown() {
        // Repeats the last search; before any search userId is null, so the empty-input path runs.
        onSearch(userId);
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onSearch(String userId) {
        // Stored before validation so a later pull-down repeats exactly this input.
        this.userId = userId;
        if (TextUtils.isEmpty(this.userId)) {
            XMToast.makeText(String.format("请输入要查找的%s!", Constants.ACCOUNT_NAME), Toast.LENGTH_SHORT).show();
            // The early return still hides progress and ends the refresh, so the screen does not
            // keep waiting.
            hideProgress();
            lvSearchResults.refreshComplete();
            return;
        }
        presenter.search(userId);
    }
}
