/*
 * Shows incoming friend applications in a RecyclerView, one row per applicant with name, avatar,
 * request remark and an action button. Tapping a row opens that user's profile through
 * UriDispatcher, and the button's look and behaviour come from the item's status in
 * displayC2CSystem. Accepting goes through the presenter with the application id. On success the
 * item is marked accepted, its row is redrawn and the user is added to IMDataCenter's contacts.
 * Loading with clear and addAll does not notify the list.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.IMDataCenter;
import com.jalrodex.im.bean.UserApplyListBean;
import com.jalrodex.im.iView.INewFriendsView;
import com.jalrodex.im.presenter.NewFriendsPresenter;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsAdapter extends RecyclerView.Adapter<NewFriendsAdapter.Holder> {

    private Context context;
    private List<UserApplyListBean.ListBean> datas;
    private NewFriendsPresenter presenter;

    public NewFriendsAdapter(Context context, NewFriendsPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.datas = new ArrayList<>();
    }

    /**
     * Appends without notifying, so a redraw has to follow clear and addAll.
     */
    public void addAll(List<UserApplyListBean.ListBean> datas) {
        this.datas.addAll(datas);
    }

    public void clear() {
        this.datas.clear();
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_new_friend, parent, false));

    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final UserApplyListBean.ListBean item = datas.get(position);

        holder.friendName.setText(item.getName());
        // An empty avatar goes to Picasso as null, which shows the placeholder; Picasso refuses an
        // empty path.
        Picasso.with(context)
                .load(TextUtils.isEmpty(item.getAvatar()) ? null : item.getAvatar())
                .placeholder(R.drawable.chat_default_avatar)
                .fit()
                .into(holder.avatar);
        holder.addWords.setText(item.getRemark());
        holder.accept.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriDispatcher.getInstance().dispatch(context, "jalrodex://userInfo?userId=" + item.getUserId());
            }
        });
        displayC2CSystem(holder, item);


    }

    @Override
    public long getItemId(int position) {return position;}

    @Override
    public int getItemCount() {
        return datas.size();
    }

    // status 1: waiting for acceptance, 2: accepted
    private void displayC2CSystem(final Holder holder, final UserApplyListBean.ListBean entity) {
        // Status 1 gives a clickable accept button wired to this item; status 2 shows the added
        // label with no background. The setClickable(false) matters on recycled holders, because
        // the click listener set in an earlier status-1 bind is never removed.
        if (entity.getStatus() == 1) {
            holder.accept.setText("接受");
            holder.accept.setBackgroundResource(R.drawable.wait_accept_friend);
            holder.accept.setTextColor(context.getResources().getColor(R.color.color_white));
            holder.accept.setClickable(true);
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptApply(holder, entity);
                }
            });
        }  else if (entity.getStatus() == 2) {
            holder.accept.setText("已添加");
            holder.accept.setBackgroundColor(Color.TRANSPARENT);
            holder.accept.setTextColor(context.getResources().getColor(R.color.color_common_nick));
            holder.accept.setClickable(false);
        }
    }

    /**
     * Hides the view's progress indicator on both success and failure; only success changes any
     * state.
     */
    private void acceptApply(final Holder holder, final UserApplyListBean.ListBean entity) {
        presenter.accept(entity.getApplyId(), new NetworkCallback() {
            @Override
            protected void onSuccess(Object result) {
                ((INewFriendsView) presenter.getView()).hideProgress();
                // Updating the item first means any later bind through displayC2CSystem shows the
                // accepted state, even if this holder is not redrawn here.
                entity.setStatus(2);
                // The holder is drawn only while it still shows this item; a rebound one belongs to
                // another applicant, so the rows are redrawn from their items instead.
                if (holder.getAdapterPosition() == datas.indexOf(entity)) {
                    holder.accept.setText("已添加");
                    holder.accept.setBackgroundResource(R.color.root_common);
                    holder.accept.setTextColor(context.getResources().getColor(R.color.color_common_nick));
                    holder.accept.setClickable(false);
                } else {
                    notifyDataSetChanged();
                }
                // Runs on success only, after the row update; a failed request leaves the status
                // at 1 so the button can be pressed again.
                IMDataCenter.getInstance().addContactUser(entity.getUserId());
            }

            @Override
            protected void onFail(int code, String message) {
                ((INewFriendsView) presenter.getView()).hideProgress();
            }
        });
    }

    /**
     * Caches the row's views, found once at creation, so binding does no view lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView friendName;
        ImageView avatar;
        TextView accept;
        TextView addWords;

        public Holder(View itemView) {
            super(itemView);
            friendName = itemView.findViewById(R.id.friend_name);
            avatar = itemView.findViewById(R.id.iv_avatar);
            accept = itemView.findViewById(R.id.tv_accept_friend);
            addWords = itemView.findViewById(R.id.tv_content);
        }
    }
}
