/*
 * Lists the user's groups and opens the group chat session for the one tapped. onCreate binds the
 * adapter and asks the presenter for the list; onLoadSuccess replaces the adapter contents, and
 * errors are shown as a short toast.
 */
package com.jalrodex.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.GroupListAdapter;
import com.jalrodex.im.bean.GroupInfo;
import com.jalrodex.im.iView.IGroupListView;
import com.jalrodex.im.presenter.GroupListPresenter;

import java.util.List;

public class GroupListActivity extends BaseMvpActivity<IGroupListView, GroupListPresenter> implements IGroupListView,
        AdapterView.OnItemClickListener {

    private ListView listView;
    private GroupListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;
    }

    @NonNull
    @Override
    public GroupListPresenter createPresenter() {
        return new GroupListPresenter();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择群聊");
        listView = findViewById(R.id.listview);
        adapter = new GroupListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        presenter.loadGroupList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UriDispatcher.getInstance().dispatch(this,
                String.format("jalrodex://session?sessionId=%s&type=group", adapter.getItem(position).getId()));
    }

    @Override
    public void onLoadSuccess(List<GroupInfo> response, boolean isRefresh) {
        // Clearing before addAll makes each load replace the list instead of appending to it.
        adapter.clear();
        adapter.addAll(response);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int code, String message) {
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }
}
