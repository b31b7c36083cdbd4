/*
 * Reuses the parent's contact row and changes it afterwards, so the parent's binding always runs
 * first.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrodex.im.R;
import com.jalrodex.im.bean.IMUserInfo;

/**
 * The contacts rows: the group-creation rows without their check box, with an unread badge.
 */
public class ContactsListAdapter extends ContactsList2CreateGroupAdapter {

    public ContactsListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        long unreadNum = ((IMUserInfo) getItem(position)).getUnReadNum();
        // The check box is hidden on every row.
        v.findViewById(R.id.cb).setVisibility(View.GONE);
        TextView unread = (TextView) v.findViewById(R.id.tv_unread);
        unread.setText(String.valueOf(unreadNum));
        // The badge appears only for a count above 0.
        unread.setVisibility(unreadNum > 0 ? View.VISIBLE : View.GONE);
        return v;
    }
}
