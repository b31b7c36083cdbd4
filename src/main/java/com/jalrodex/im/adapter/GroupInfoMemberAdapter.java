/*
 * Shows a group's members as avatar-and-name cells, with entries whose specialId marks them as the
 * add or delete action showing only an icon. The caller fills the list with clear and addAll,
 * neither of which redraws, so the caller must notify. Each bind clears the name and cancels any
 * pending avatar load before choosing what to show, so recycled cells carry nothing over.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoMemberAdapter extends BaseAdapter {

    private List<IMUserInfo> members;
    private Context context;

    public GroupInfoMemberAdapter(Context context) {
        this.context = context;
        members = new ArrayList<>();
    }

    /**
     * Empties the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void clear() {
        members.clear();
    }

    public void addAll(List<IMUserInfo> members) {
        this.members.addAll(members);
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
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_member, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        IMUserInfo userInfo = getItem(position);
        // Placeholder entries show only the icon, with no name. Name text is set only for real members.
        holder.tvName.setText("");
        // A load still running for the cell's previous member would land on this cell's icon.
        Picasso.with(context).cancelRequest(holder.ivAvatar);
        // The special entries are matched by their specialId string and get a fixed icon; only
        // real members reach the avatar and name branch.
        if ("special_id_add_member".equals(userInfo.getSpecialId())) {
            holder.ivAvatar.setImageResource(R.drawable.ic_im_add_member);
        } else if ("special_id_delete_member".equals(userInfo.getSpecialId())) {
            holder.ivAvatar.setImageResource(R.drawable.ic_im_delete_member);
        } else {
            // An empty or null avatar URL shows the default picture instead of loading.
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                Picasso.with(context).load(userInfo.getAvatar()).fit().into(holder.ivAvatar);
            } else {
                holder.ivAvatar.setImageResource(R.drawable.chat_default_avatar);
            }
            holder.tvName.setText(userInfo.getDisplayUserName());
        }
        return convertView;
    }

    /**
     * Caches the cell's avatar and name views, looked up once when the cell is inflated.
     */
    private class Holder {
        ImageView ivAvatar;
        TextView tvName;

        public Holder(View v) {
            ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_name);
        }
    }
}
