/*
 * Backs a ListView of group members, each row showing avatar, display name and, in delete mode, a
 * checkbox for picking members. getView binds each row from checkedMembers, so ticks survive
 * scrolling. Every tick or untick updates that set and is pushed to the registered listener.
 * getCheckedMembers returns a snapshot of the picks.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {
    private Context context;
    private List<IMUserInfo> members;
    /**
     * Picked members, kept apart from the rows so a tick outlives view recycling; membership
     * follows IMUserInfo's equals and hashCode, so the same user ticked twice is held once.
     */
    private HashSet<IMUserInfo> checkedMembers;
    private boolean forDelete;
    /**
     * Starts as a no-op so getView can call onChange without a null check before any listener is
     * set.
     */
    private IdCheckChangedListener checkChangedListener = new IdCheckChangedListener() {
        @Override
        public void onChange(HashSet<IMUserInfo> checkedUsers) {

        }
    };

    public GroupMembersAdapter(Context context, boolean forDelete) {
        this.context = context;
        this.forDelete = forDelete;
        this.members = new ArrayList<>();
        this.checkedMembers = new HashSet<>();
    }

    public void setCheckChangedListener(IdCheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    /**
     * Neither clear nor addAll notifies the list, and checkedMembers is kept, so earlier picks
     * stay in the result after a reload.
     */
    public void clear() {
        this.members.clear();
    }


    public void addAll(List<IMUserInfo> users) {
        this.members.addAll(users);
    }

    /**
     * Copies the set into a new list, so callers can change it without touching the adapter's
     * picks; order follows the hash set, not the rows.
     */
    public List<IMUserInfo> getCheckedMembers() {
        return new ArrayList<>(checkedMembers);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public IMUserInfo getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_group_member, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        final IMUserInfo info = getItem(position);
        // In delete mode the current user's own row hides its box but keeps its space, so names
        // stay aligned; outside delete mode the box takes no space.
        if (forDelete) {
            holder.cb.setVisibility(info.getUserId().equals(IMManager.getId()) ? View.INVISIBLE : View.VISIBLE);
        }
        else {
            holder.cb.setVisibility(View.GONE);
        }
        // A fresh listener per bind captures this row's user; the holder's old listener would act
        // on whoever the recycled view showed before.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedMembers.add(info);
                }
                else {
                    checkedMembers.remove(info);
                }
                checkChangedListener.onChange(checkedMembers);
            }
        });
        // Set after the new listener, so the box shows this row's user and the previous user's tick
        // is left as it was.
        holder.cb.setChecked(checkedMembers.contains(info));
        if (!TextUtils.isEmpty(info.getAvatar())) {
            Picasso.with(context)
                    .load(info.getAvatar())
                    .fit()
                    .into(holder.ivAvatar);
        }
        else {
            // Cancelling first stops an avatar request started for the previous user of this
            // recycled view from landing over the default image.
            Picasso.with(context).cancelRequest(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.drawable.chat_default_avatar);
        }
        holder.tvName.setText(info.getDisplayUserName());
        return convertView;
    }

    private class Holder {
        CheckBox cb;
        ImageView ivAvatar;
        TextView tvName;

        public Holder(View v) {
            cb = (CheckBox) v.findViewById(R.id.cb);
            ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_name);
        }
    }

    public interface IdCheckChangedListener {
        void onChange(HashSet<IMUserInfo> checkedUsers);
    }
}
