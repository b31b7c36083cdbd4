/*
 * Feeds a list view with the shop's goods, kept in an in-memory list that callers fill with addAll
 * and empty with clear. getView reuses a recycled row when one is given. It loads the picture with
 * Picasso, sets the name and price, and installs a click listener that dispatches the good's link.
 * Neither clear nor addAll calls notifyDataSetChanged, so the caller must call it after changing
 * the data for the view to redraw.
 */
package com.jalrodex.mall.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.route.UriDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's goods (picture, name, price); a tap opens the good's link.
 */
public class ShopGoodAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty and is never replaced; addAll appends, so passing a null list throws from
     * ArrayList.addAll.
     */
    private List<ShopBean.ItemsBean.ListBean> datas = new ArrayList<>();

    public ShopGoodAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        datas.clear();
    }

    public void addAll(List<ShopBean.ItemsBean.ListBean> list) {
        datas.addAll(list);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public ShopBean.ItemsBean.ListBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items are cleared or inserted ahead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing row is inflated; a recycled row keeps its views and is rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ms_item_shop_good, parent, false);
        }
        final ShopBean.ItemsBean.ListBean bean = getItem(position);
        // fit() scales the picture to the ImageView's size; Picasso replaces any earlier request
        // for the same recycled view.
        Picasso.with(context).load(bean.getImage()).fit().into((ImageView) convertView.findViewById(R.id.iv_pic));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(bean.getPrice());
        // A new listener is set on every bind, so a recycled row opens the link of the good it now
        // shows, not its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriDispatcher.getInstance().dispatch(context, bean.getLink());
            }
        });
        return convertView;
    }
}
