/*
 * Drives a friend-search screen in which row 0 is always a search box and each later row is one
 * found user. Pressing the keyboard's search action hands the trimmed text to OnSearchListener,
 * and setDatas replaces the users shown below the box. Tapping a user row opens that user's
 * profile, except for the signed-in user, who gets a toast instead.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.bean.SearchUserBean;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.KeyboardUtil;
import com.jalrodex.common.util.XMToast;
import com.jalrodex.im.Constants;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsAdapter extends RecyclerView.Adapter {

    private final static int VIEW_TYPE_SEARCH_BOX = 1;
    private final static int VIEW_TYPE_USER = 2;
    private Context context;
    private OnSearchListener onSearchListener;
    private List<SearchUserBean.UsersBean> datas;
    private LayoutInflater inflater;

    public SearchFriendsAdapter(Context context, OnSearchListener onSearchListener) {
        this.context = context;
        this.datas = new ArrayList<>();
        this.onSearchListener = onSearchListener;
        this.inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the whole result list but does not notify, so a redraw has to follow; an empty list
     * leaves only the search box.
     */
    public void setDatas(List<SearchUserBean.UsersBean> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_SEARCH_BOX ? new SearchBoxHolder(inflater.inflate(R.layout.item_search_friend_search_box, parent, false)) :
                viewType == VIEW_TYPE_USER ? new UserHolder(inflater.inflate(R.layout.item_search_friend, parent, false)) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position other than 0 is a user row, matching the one-row offset in getItemCount and
        // UserHolder.
        return position == 0 ? VIEW_TYPE_SEARCH_BOX : VIEW_TYPE_USER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The search box needs no binding because its listeners are set once in its constructor
        // and its text stays as typed.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_USER) {
            UserHolder userHolder = (UserHolder) holder;
            userHolder.onBindViewHolder(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the search box: three users give a count of 4.
        return datas == null ? 1 : datas.size() + 1;
    }

    public interface OnSearchListener {
        void onSearch(String word);
    }

    private class SearchBoxHolder extends RecyclerView.ViewHolder {
        private EditText etSearchInfo;
        private ImageView ivClear;

        public SearchBoxHolder(View itemView) {
            super(itemView);
            etSearchInfo = itemView.findViewById(R.id.et_search_user);
            etSearchInfo.setHint("输入" + Constants.ACCOUNT_NAME);
            etSearchInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean isReturn = false;
                    // Only the search action is consumed by returning true; other editor actions
                    // return false so the default handling runs. The key may be empty after
                    // trimming and is passed on as it is.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        KeyboardUtil.hide(etSearchInfo);
                        String key = etSearchInfo.getText().toString().trim();
                        if (onSearchListener != null) {
                            onSearchListener.onSearch(key);
                        }

                        isReturn = true;
                    }

                    return isReturn;
                }
            });
            ivClear = itemView.findViewById(R.id.iv_clear_search);
            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text neither starts a new search nor clears the results.
                    etSearchInfo.setText("");
                }
            });
        }
    }

    private class UserHolder extends RecyclerView.ViewHolder {
        TextView friendName;
        ImageView avatar;
        Button addFriend;
        TextView friendsId;

        public UserHolder(View itemView) {
            super(itemView);
            friendName = itemView.findViewById(R.id.tv_friend_name);
            avatar = itemView.findViewById(R.id.img_avatar);
            addFriend = itemView.findViewById(R.id.btn_add_friend);
            friendsId = itemView.findViewById(R.id.tv_friend_id);
        }

        /**
         * Called with the adapter position, which is one past the user's index: position 3 reads
         * datas.get(2).
         */
        public void onBindViewHolder(int position) {
            // position 0 is the search box
            final SearchUserBean.UsersBean user = datas.get(position - 1);
            // Falls back to the user id when the name is empty, so a user with no name still shows
            // something.
            friendName.setText(TextUtils.isEmpty(user.getUserName()) ? user.getUserId() : user.getUserName());
            friendsId.setText(Constants.ACCOUNT_NAME + "：" + user.getUserId());
            Picasso.with(context)
                    .load(user.getAvatar())
                    .placeholder(R.drawable.chat_default_avatar)
                    .fit()
                    .into(avatar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares against the signed-in user's id from IMManager; the toast says a
                    // user cannot add themselves as a friend.
                    if (user.getUserId().equals(IMManager.getId())) {
                        XMToast.makeText("不能加自己为好友!", Toast.LENGTH_SHORT).show();
                    } else {
                        UriDispatcher.getInstance().dispatch(context, "jalrodex://userInfo?userId=" + user.getUserId());
                    }
                }
            });
        }
    }
}
