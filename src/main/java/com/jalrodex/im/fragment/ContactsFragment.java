/*
 * Shows the contact list with an alphabet side bar that jumps to a letter's section. Contacts are
 * loaded through the presenter when the view is built, after each IM login and whenever a
 * ContactChangeEvent reaches onEvent. onLoadSuccess hands the list to the adapter and rebuilds its
 * section map. It then posts a delayed notify on a main-thread handler, and onDestroy cancels that
 * notify. Row taps are routed by special id: system tips do nothing, the new-friend row clears its
 * counts, the group and blacklist rows open their screens, and any other row opens a user profile
 * URI.
 */
package com.jalrodex.im.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.Logger;
import com.jalrodex.im.R;
import com.jalrodex.im.activity.BlackListActivity;
import com.jalrodex.im.activity.GroupListActivity;
import com.jalrodex.im.activity.NewFriendsActivity;
import com.jalrodex.im.adapter.ContactsListAdapter;
import com.jalrodex.im.bean.IMUserInfo;
import com.jalrodex.im.eventBus.ContactChangeEvent;
import com.jalrodex.im.iView.IContactsView;
import com.jalrodex.im.presenter.ContactsPresenter;
import com.jalrodex.im.utils.PushUtil;
import com.jalrodex.im.widget.sidebar.SideBar;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ContactsFragment extends IMBaseFragment<IContactsView, ContactsPresenter> implements IContactsView {

    private final String TAG = "ContactsFragment";
    private ContactsListAdapter adapter;
    private ListView lvContacts;
    private SideBar sideBar;
    private TextView tvSideBarDialog;
    /**
     * Bound to the main looper, so notifyDataSetRunnable always runs on the UI thread, whichever
     * thread posts it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public ContactsPresenter createPresenter() {
        return new ContactsPresenter();
    }

    @Override
    protected void onNewMessage() {
    }

    @Override
    protected void onIMLogin() {
        presenter.loadContacts();
    }


    @Override
    public void initView(View view) {
        lvContacts = ((ListView) view.findViewById(R.id.list_contacts));
        adapter = new ContactsListAdapter(getActivity());
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(onItemClickListener);
        sideBar = (SideBar) view.findViewById(R.id.sidebar_contacts);
        sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
        tvSideBarDialog = (TextView) view.findViewById(R.id.sidebar_dialog);
        tvSideBarDialog.setVisibility(View.GONE);
        sideBar.setTextView(tvSideBarDialog);
        // The adapter is assigned above before this first load, because onLoadSuccess uses the
        // adapter without a null check.
        presenter.loadContacts();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Special ids mark pseudo-rows mixed in with real contacts; a row with any other
            // special id, or none, is treated as a real user.
            IMUserInfo entity = (IMUserInfo) adapter.getItem(position);
            if ("special_id_system_tips".equals(entity.getSpecialId())) {
                //什么都不做
            } else if ("special_id_new_friend".equals(entity.getSpecialId())) {
                // Clears both the shared pending-request counter and this row's badge before
                // navigating, so the badge is gone when the user returns.
                PushUtil.friendApplyCount = 0;
                entity.setUnReadNum(0L);
                adapter.notifyDataSetChanged();
                //跳转到新的朋友列表
                startActivity(new Intent(getActivity(), NewFriendsActivity.class));
            } else if ("special_id_group".equals(entity.getSpecialId())) {
                startActivity(new Intent(getActivity(), GroupListActivity.class));
            } else if ("special_id_black_list".equals(entity.getSpecialId())) {
                startActivity(new Intent(getActivity(), BlackListActivity.class));
            } else {
                UriDispatcher.getInstance().dispatch(getContext(),
                        "jalrodex://userInfo?userId=" + entity.getUserId());
            }
        }

    };

    private SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null && s != null) {
                // -1 means no contact starts with that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s);
                if (position != -1) {
                    lvContacts.setSelection(position);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any refresh still pending, so it cannot fire after the fragment is gone.
        handler.removeCallbacks(notifyDataSetRunnable);
    }

    /**
     * 通知联系人Fragment更新联系人列表
     *
     * @param event
     */
    @Subscribe
    public void onEvent(ContactChangeEvent event) {
        presenter.loadContacts();
    }

    @Override
    public void onLoadSuccess(List<IMUserInfo> response, boolean isRefresh) {
        adapter.updateData(response);
        // The view refresh happens 500 ms later, and initHashMap runs right after the new data is
        // set. Each load posts its own runnable, so quick successive loads can notify more than
        // once.
        handler.postDelayed(notifyDataSetRunnable, 500);
        adapter.initHashMap();
    }

    private Runnable notifyDataSetRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against the runnable running before the views exist.
            if (adapter != null && lvContacts != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onError(int code, String message) {
        // Errors are only logged; the message and code are joined directly, so "timeout" with code
        // 6012 logs "timeout6012".
        Logger.e(message + code);
    }
}
