/*
 * Shows the blacklisted users. Loading happens only when the base class calls onIMLogin or
 * onNewMessage, and onLoadSuccess replaces the adapter's rows. Tapping a row dispatches the app's
 * userInfo route with that row's user ID. A successful removal drops the row at its position, and
 * errors are shown as toasts.
 */
package com.jalrodex.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.TIMFriendResult;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.BlackListAdapter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.bean.IMUserListBean;
import com.jalrodex.im.iView.IBlackListView;
import com.jalrodex.im.presenter.BlackListPresenter;

import java.util.List;

public class BlackListActivity extends IMBaseActivity<IBlackListView, BlackListPresenter> implements IBlackListView {

    private ListView lvBlack;
    public BlackListAdapter mAdapter;
    private static final String TAG = BlackListActivity.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("黑名单");
        initView();
    }

    @NonNull
    @Override
    public BlackListPresenter createPresenter() {
        return new BlackListPresenter();
    }

    public void initView() {
        lvBlack = (ListView) findViewById(R.id.lv_new_friends);
        mAdapter = new BlackListAdapter(this);
        lvBlack.setAdapter(mAdapter);
        lvBlack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMUserInfo imUserInfo = mAdapter.getItem(position);
                UriDispatcher.getInstance().dispatch(BlackListActivity.this, "jalrodex://userInfo?userId=" + imUserInfo.getUserId());
            }
        });
    }

    @Override
    protected void onNewMessage() {
        // Reloads the whole list on every new message.
        presenter.loadBlackList();
    }

    @Override
    protected void onIMLogin() {
        presenter.loadBlackList();
    }


    @Override
    public void removeBlackListSuc(int position, List<TIMFriendResult> results) {
        // mAdapter is assigned in initView during onCreate; callbacks arriving earlier are
        // ignored.
        if (mAdapter != null) {
            mAdapter.removeItem(position);
        }
    }

    @Override
    public void onLoadSuccess(IMUserListBean response, boolean isRefresh) {
        if (mAdapter != null) {
            mAdapter.refreshList(response.getList());
        }
    }

    @Override
    public void onError(int code, String message) {
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }

}
