/*
 * Feeds the group list from an ArrayAdapter of GroupInfo, using the same item_im_user row as the
 * user lists, filled with the group's avatar and nickname.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.GroupInfo;

/**
 * Rows of the group list: avatar and group name.
 */
public class GroupListAdapter extends ArrayAdapter<GroupInfo> {

    public GroupListAdapter(Context context) {
        // The layout id is only stored by ArrayAdapter; getView inflates its rows itself.
        super(context, R.layout.item_im_user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise a new one is inflated.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_im_user, parent, false);
        GroupInfo group = getItem(position);
        // An empty avatar is loaded as null, so Picasso shows the default avatar placeholder.
        Picasso.with(getContext()).load(TextUtils.isEmpty(group.getAvatar()) ? null : group.getAvatar())
                .placeholder(R.drawable.chat_default_avatar).fit().into((ImageView) v.findViewById(R.id.iv_avatar));
        ((TextView) v.findViewById(R.id.tv_name)).setText(group.getNickname());
        return v;
    }
}
