/*
 * Feeds the black-list ListView from an ArrayAdapter of IMUserInfo, one reused item_im_user row
 * per user. refreshList replaces the whole list, and removeItem drops a single row by position.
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
import com.jalrodex.im.bean.IMUserInfo;

import java.util.List;

/**
 * Rows of the black list: avatar and name.
 */
public class BlackListAdapter extends ArrayAdapter<IMUserInfo> {

    public BlackListAdapter(Context context) {
        super(context, R.layout.item_im_user);
    }

    public void removeItem(int position) {
        // ArrayAdapter.remove removes the first element equal to the item at this position.
        remove(getItem(position));
    }

    public void refreshList(List<IMUserInfo> list) {
        // clear and addAll each notify the list by default, so the rows redraw without a separate
        // call.
        clear();
        addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_im_user, parent, false);
        IMUserInfo user = getItem(position);
        // An empty avatar is loaded as null, which makes Picasso show the placeholder; fit() sizes
        // the image to the ImageView.
        Picasso.with(getContext()).load(TextUtils.isEmpty(user.getAvatar()) ? null : user.getAvatar())
                .placeholder(R.drawable.chat_default_avatar).fit().into((ImageView) v.findViewById(R.id.iv_avatar));
        ((TextView) v.findViewById(R.id.tv_name)).setText(user.getDisplayUserName());
        return v;
    }
}
