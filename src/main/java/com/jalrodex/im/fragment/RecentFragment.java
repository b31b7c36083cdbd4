/*
 * Lists recent conversations. The list reloads through the presenter on every resume, after IM
 * login and on each new message. onLoadSuccess hands the list to the adapter, then posts a 500 ms
 * delayed notify on a main-thread handler, which onDestroy cancels. Tapping a row clears its
 * unread count and opens the session URI with type group or c2c. Long-pressing a row asks for
 * confirmation, deletes the conversation through TIMManager and reloads only when the delete
 * succeeds.
 */
package com.jalrodex.im.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tencent.TIMManager;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.R;
import com.jalrodex.im.adapter.RecentListAdapter;
import com.jalrodex.im.bean.RecentBean;
import com.jalrodex.im.iView.IRecentView;
import com.jalrodex.im.presenter.RecentPresenter;

import java.util.List;

public class RecentFragment extends IMBaseFragment<IRecentView, RecentPresenter> implements IRecentView {
    /**
     * Tag used for the delete-result log line.
     */
    private static String TAG = RecentFragment.class.getSimpleName();

    private RecentListAdapter adapter;
    public ListView recentList;
    /**
     * Bound to the main looper, so the delayed refresh always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent;
    }

    @Override
    public RecentPresenter createPresenter() {
        return new RecentPresenter();
    }

    @Override
    public void initView(View view) {
        recentList = (ListView) view.findViewById(R.id.list_recent);
        adapter = new RecentListAdapter(getActivity());
        recentList.setAdapter(adapter);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentBean entity = (RecentBean) adapter.getItem(position);
                String type;
                // The session type is taken from the group flag; any non-group row is opened as a
                // one-to-one chat.
                if (entity.getIsGroupMsg()) {
                    type = "group";
                } else {
                    type = "c2c";
                }
                // The badge is cleared locally and redrawn before navigating, so it is already
                // gone when the user returns.
                entity.setCount(0);
                adapter.notifyDataSetChanged();
                UriDispatcher.getInstance().dispatch(getContext(),
                        String.format("jalrodex://session?sessionId=%s&type=%s", entity.getUserId(), type));
            }
        });

        recentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RecentBean entity = (RecentBean) adapter.getItem(position);
                // The negative button carries the confirm label and performs the delete; the
                // positive button carries the cancel label and only closes the dialog.
                Dialog alertDialog = new AlertDialog.Builder(getActivity()).
                        setTitle("确定删除？").
                        setMessage("确定删除该会话吗？").
                        setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The conversation type and peer are read from the row's stored
                                // message, so that message and its conversation must be non-null.
                                boolean result = TIMManager.getInstance().deleteConversation(
                                        entity.getMessage().getConversation().getType()
                                        , entity.getMessage().getConversation().getPeer());
                                Log.d(TAG, "delete result:" + result);
                                // On failure the list is left as it is, and the result only
                                // appears in the log.
                                if (result) {
                                    presenter.loadRecents();
                                }
                            }
                        }).
                        setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        create();
                alertDialog.show();
                // Returning true consumes the long press, so the click listener does not also open
                // the session.
                return true;
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any refresh still pending, so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(notifyDataSetRunnable);
    }

    @Override
    protected void onNewMessage() {
        // Every new message reloads the whole list rather than updating a single row.
        presenter.loadRecents();
    }

    @Override
    protected void onIMLogin() {
        presenter.loadRecents();
    }


    @Override
    public void onLoadSuccess(List<RecentBean> response, boolean isRefresh) {
        adapter.updateData(response);
        // The view is redrawn 500 ms later through notifyDataSetRunnable; several quick loads each
        // post their own runnable.
        handler.postDelayed(notifyDataSetRunnable, 500);
    }

    @Override
    public void onError(int code, String message) {
        // Only the message is shown to the user; the error code is dropped.
        XMToast.makeText(message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means returning from a session refreshes unread counts and
        // ordering.
        presenter.loadRecents();
    }

    private Runnable notifyDataSetRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards against the runnable running before the views are built.
            if (adapter != null && recentList != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
