/*
 * Adapts a mixed list for the category grid: an optional category header object followed by goods
 * entries. The view type of each position is chosen by the class of the object stored there, and
 * binding casts both holder and object by that type. Callers clear, set the header and add items,
 * then notify the adapter themselves, because none of these methods notify. The header holder
 * spans both columns of the staggered grid. Item holders show an image sized to its aspect ratio,
 * the title, price and a status label, and they open the entry's link when tapped.
 */
package com.jalrodex.mall.wall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Holds header and item objects in display order; the header, when present, is at index 0.
     */
    private List<Object> datas;
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void clear() {
        datas.clear();
    }

    public void setHeaderData(CategoryHeaderBean dataBean) {
        // Inserts at the front so the header comes first even if items were added before it.
        datas.add(0, dataBean);
    }

    public void addItemData(WallBean.ItemsBean itemsBean) {
        // Appends the page's entries after those already held.
        datas.addAll(itemsBean.getList());
    }

    @Override
    public int getItemViewType(int position) {
        Object object = this.datas.get(position);
        return object instanceof CategoryHeaderBean ? VIEW_TYPE_HEADER
                : object instanceof WallBean.ItemsBean.ListBean ? VIEW_TYPE_ITEM
                : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new HeaderHolder(LayoutInflater.from(context).
                        inflate(R.layout.mw_item_category_header, parent, false));
                break;
            case VIEW_TYPE_ITEM:
                holder = new ItemHolder(LayoutInflater.from(context).
                        inflate(R.layout.mw_item_category, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the stored object so the casts below match the holder created for that
        // type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                HeaderHolder headerHolder = (HeaderHolder) holder;
                headerHolder.onBindViewHolder(context, (CategoryHeaderBean) this.datas.get(position));
                break;
            case VIEW_TYPE_ITEM:
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.onBindViewHolder(context, (WallBean.ItemsBean.ListBean) this.datas.get(position));

                break;
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class CategoryHeaderBean {
        /**
         * Categories shown in the header grid.
         */
        List<WallBean.CategoriesBean> list;

        public CategoryHeaderBean(List<WallBean.CategoriesBean> list) {
            this.list = list;
        }
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        GridView gv;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The root view of the header layout must be a GridView for this cast to work.
            gv = (GridView) itemView;
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) gv.getLayoutParams();
            // Makes the header take the whole row of the staggered grid; the layout params exist
            // because the view was inflated with the RecyclerView as its parent.
            lp.setFullSpan(true);
        }

        public void onBindViewHolder(Context context, CategoryHeaderBean bean) {
            // The grid adapter is built only on the first bind of this holder; later binds keep
            // the categories it was built with.
            if (gv.getAdapter() == null) {
                CategoryHeaderAdapter categoryHeaderAdapter = new CategoryHeaderAdapter(context);
                categoryHeaderAdapter.addAll(bean.list);
                gv.setAdapter(categoryHeaderAdapter);
            }
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        WebImageView ivPic;
        TextView tvName;
        TextView tvPrice;
        TextView tvStatus;

        public ItemHolder(View itemView) {
            super(itemView);
            ivPic = (WebImageView) itemView.findViewById(R.id.iv_pic);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }

        public void onBindViewHolder(final Context context, final WallBean.ItemsBean.ListBean bean) {
            ivPic.setImageUrl(bean.getImage().getSrc());
            // Sizes the view from the image width and height, so cells in a column can differ in
            // height.
            ivPic.setAspectRatio(bean.getImage().getW(), bean.getImage().getH());
            tvName.setText(bean.getTitle());
            tvPrice.setText(bean.getPrice());
            // Shop type "1" hides the status label, any other non-empty type shows it, and an
            // empty or missing type hides it.
            if (!TextUtils.isEmpty(bean.getShopType())) {
                if (bean.getShopType().equals("1")) {
                    tvStatus.setText("线上商品");
                    tvStatus.setVisibility(View.GONE);
                } else {
                    tvStatus.setText("线下商品");
                    tvStatus.setVisibility(View.VISIBLE);
                }
            } else {
                tvStatus.setVisibility(View.GONE);
            }
            // A new listener is set on each bind, so a recycled view opens the link of the entry
            // now bound to it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, bean.getLink());

                }
            });
        }
    }

}
