/*
 * Binds RecentBean rows to item_recent: avatar, name, a text preview of the latest TIMMessage, its
 * formatted time and the unread badge. Rows come from updateData, and preview() turns a message
 * into one line by looking at its elements from last to first.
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
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.RecentBean;
import com.jalrodex.im.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the recent chats: avatar, name, latest message and its time, unread count.
 */
public class RecentListAdapter extends BaseAdapter {
    private final Context context;
    private final List<RecentBean> list = new ArrayList<>();

    public RecentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows without notifying; the list redraws only when notifyDataSetChanged is
     * called.
     */
    public void updateData(List<RecentBean> data) {
        list.clear();
        list.addAll(data);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_recent, parent, false);
        RecentBean entity = list.get(position);
        Picasso.with(context).load(TextUtils.isEmpty(entity.getAvatar()) ? null : entity.getAvatar())
                .placeholder(R.drawable.chat_default_avatar).fit().into((ImageView) v.findViewById(R.id.iv_avatar));
        ((TextView) v.findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(entity.getName()) ? entity.getUserId() : entity.getName());
        ((TextView) v.findViewById(R.id.tv_content)).setText(preview(entity.getMessage()));
        ((TextView) v.findViewById(R.id.tv_time)).setText(DateHelper.getStringFormat(entity.getMessage().timestamp()));
        TextView unread = (TextView) v.findViewById(R.id.tv_unread);
        unread.setText(String.valueOf(entity.getCount()));
        // The badge shows only for a count above 0.
        unread.setVisibility(entity.getCount() > 0 ? View.VISIBLE : View.GONE);
        return v;
    }

    /** What the message's last element other than the custom one shows. */
    private static String preview(TIMMessage msg) {
        // Walks the elements from the last one back, so the newest element that is not custom
        // decides the preview; the long count is cast to int.
        for (int i = (int) msg.getElementCount() - 1; i >= 0; i--) {
            TIMElem elem = msg.getElement(i);
            switch (elem.getType()) {
                case Custom:
                    // Custom elements are skipped so that an earlier element can supply the text.
                    continue;
                case Text:
                    return ((TIMTextElem) elem).getText();
                case Image:
                    return "[图片]";
                case Sound:
                    return "[语音]";
                case Video:
                    return "[视频]";
                case GroupTips:
                    return "[群通知]";
                default:
                    // Any other element type shows a generic label.
                    return "[消息]";
            }
        }
        // A message with no elements, or only custom ones, shows an empty preview.
        return "";
    }
}
