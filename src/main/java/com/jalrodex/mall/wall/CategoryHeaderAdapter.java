/*
 * Feeds a grid with sub-category cells held in an in-memory list that only grows through addAll.
 * getView reuses a recycled cell when given one, loads the icon with Picasso, sets the name and
 * installs a click listener that dispatches the category's link. There is no clear, so calling
 * addAll twice with the same list shows each category twice. The caller must call
 * notifyDataSetChanged after addAll for the grid to redraw.
 */
package com.jalrodex.mall.wall;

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
 * The sub-category grid above the wall; a tap opens the category's link.
 */
public class CategoryHeaderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty and is never replaced or emptied; a null list passed to addAll throws.
     */
    private List<WallBean.CategoriesBean> datas = new ArrayList<>();

    public CategoryHeaderAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<WallBean.CategoriesBean> list) {
        datas.addAll(list);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public WallBean.CategoriesBean getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which stays stable here because items are only appended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing cell is inflated; a recycled one is rebound with the current category
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mw_item_category_header_cell, parent, false);
        }
        final WallBean.CategoriesBean bean = getItem(position);
        Picasso.with(context).load(bean.getImage()).fit().into((ImageView) convertView.findViewById(R.id.iv_pic));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getTitle());
        // The listener is replaced on every bind, so a reused cell dispatches the link of the
        // category it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriDispatcher.getInstance().dispatch(context, bean.getLink());
            }
        });
        return convertView;
    }
}
