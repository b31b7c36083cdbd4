/*
 * Renders one order's details as a single list of mixed rows. setOrderDetailBean flattens the
 * order bean into the flat datas list, getItemViewType maps each row object's class to one of four
 * layouts, and getView inflates or recycles a view with a tag-stored holder for that type and
 * binds the row. The order number shown in totals rows comes from setOrderId, which is kept apart
 * from the bean. setOrderDetailBean does not call notifyDataSetChanged, so the caller has to
 * refresh the list after setting data.
 */
package com.jalrodex.mall.order.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.jalrodex.common.route.UriDispatcher;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
    /**
     * Type ids must run from 0 to getViewTypeCount() - 1 so ListView can keep a separate recycle
     * pool for each type.
     */
    private static final int VIEW_TYPE_CONSIGNEE = 0;
    private static final int VIEW_TYPE_SHOP = 1;
    private static final int VIEW_TYPE_SKU = 2;
    private static final int VIEW_TYPE_TOTAL_PRICE = 3;
    /**
     * Cached from the bean; the consignee branch of getView binds from this field rather than from
     * the row item, which is the same object.
     */
    private OrderDetailBean.ConsigneeInfoBean consigneeInfoBean;
    /**
     * Rows in display order, holding objects of four different classes; getItemViewType tells them
     * apart by class.
     */
    private List<Object> datas;
    private Context context;
    /**
     * Shown in every totals row; it stays null until setOrderId is called.
     */
    private String orderId;
    private OrderDetailBean orderDetailBean;


    // Flattens the order into rows: consignee, then per shop its header, its skus and its totals
    public void setOrderDetailBean(OrderDetailBean orderDetailBean) {
        // Clearing first makes a repeated call replace the rows instead of appending a second copy
        // of the order.
        datas.clear();
        this.orderDetailBean = orderDetailBean;
        this.consigneeInfoBean = orderDetailBean.getConsigneeInfo();
        // The consignee row is added even when it is null; getItemViewType then falls through to
        // BaseAdapter's default of 0, which is VIEW_TYPE_CONSIGNEE, so the null row still uses the
        // consignee layout and shows the switcher's empty child.
        datas.add(consigneeInfoBean);
        // Example: one shop with two skus gives five rows (consignee, shop, sku, sku, totals);
        // each shop adds 2 + its sku count.
        for (OrderDetailBean.OrderInfosBean itemInfos : orderDetailBean.getItemInfos()) {
            datas.add(itemInfos.getShopInfo());
            for (OrderDetailBean.OrderInfosBean.SkuInfoBean skuInfoBean : itemInfos.getSkuInfo()) {
                datas.add(skuInfoBean);
            }
            // Each shop entry's order id is overwritten with the order's pay id, so all shops of
            // one order carry the same value.
            itemInfos.setOrderId(orderDetailBean.getPayId());
            // The shop entry itself is the totals row, so each shop block ends after its skus.
            datas.add(itemInfos);
        }
    }

    public OrderDetailAdapter(Context context) {
        this.context = context;
        // datas must be created here because setOrderDetailBean clears it before adding.
        datas = new ArrayList<>();
    }


    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Classes are checked in the order they appear; an object that matches none of them falls
        // back to BaseAdapter's type 0.
        return item instanceof OrderDetailBean.ConsigneeInfoBean ? VIEW_TYPE_CONSIGNEE :
                item instanceof OrderDetailBean.OrderInfosBean.ShopInfoBean ? VIEW_TYPE_SHOP :
                        item instanceof OrderDetailBean.OrderInfosBean.SkuInfoBean ? VIEW_TYPE_SKU :
                                item instanceof OrderDetailBean.OrderInfosBean ? VIEW_TYPE_TOTAL_PRICE : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type ids above (0 to 3), or ListView can hand a view
        // from one layout to a row of another.
        return 4;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, which works only because BaseAdapter's hasStableIds stays false.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView only recycles a view into a row of the same type, which is why each branch can
        // cast the tag to its own holder.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_CONSIGNEE) {
            ConsigneeViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mod_item_order_detail_consignee, parent, false);
                holder = new ConsigneeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConsigneeViewHolder) convertView.getTag();
            }
            if (consigneeInfoBean == null) {
                // Child 0 is the layout for a missing consignee and child 1 the filled one.
                holder.vs.setDisplayedChild(0);
            } else {
                holder.vs.setDisplayedChild(1);
                holder.tvName.setText(String.format("收货人: %s %s", consigneeInfoBean.getName(), consigneeInfoBean.getPhone()));
                holder.tvAddress.setText(String.format("收货地址: %s", consigneeInfoBean.getAddress()));
            }

        } else if (viewType == VIEW_TYPE_SHOP) {
            ShopViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mod_item_order_detail_shop, parent, false);
                holder = new ShopViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }
            OrderDetailBean.OrderInfosBean.ShopInfoBean shopInfoBean = (OrderDetailBean.OrderInfosBean.ShopInfoBean) getItem(position);
            // fit() sizes the image to the ImageView's bounds, deferring the load until the view
            // is laid out.
            Picasso.with(context).load(shopInfoBean.getLogo()).fit().into(holder.rivShopLogo);

            holder.tvShopName.setText(shopInfoBean.getShopName());
        } else if (viewType == VIEW_TYPE_SKU) {
            SkuViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mod_item_order_detail_sku, parent, false);
                holder = new SkuViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SkuViewHolder) convertView.getTag();
            }

            OrderDetailBean.OrderInfosBean.SkuInfoBean skuInfo = (OrderDetailBean.OrderInfosBean.SkuInfoBean) getItem(position);

            Picasso.with(context).load(skuInfo.getImage()).fit().into(holder.ivPic);
            holder.tvName.setText(skuInfo.getTitle());
            holder.tvSkuDesc.setText(skuInfo.getSkuDesc());
            holder.tvPrice.setText(skuInfo.getPrice());
            holder.tvCount.setText(String.valueOf(skuInfo.getAmount()));
            // The refund label shows only when a refund link exists; its text and click target are
            // still set on every bind.
            holder.tvRefundStatus.setVisibility(TextUtils.isEmpty(skuInfo.getRefundLink()) ? View.GONE : View.VISIBLE);
            holder.tvRefundStatus.setText(skuInfo.getRefundStatusShow());
            // A new listener is set on each bind, replacing the one from a recycled view, so a tap
            // always opens this row's link.
            holder.tvRefundStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, skuInfo.getRefundLink());
                }
            });
        } else if (viewType == VIEW_TYPE_TOTAL_PRICE) {
            TotalPriceViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mod_item_order_detail_total_price, parent, false);
                holder = new TotalPriceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TotalPriceViewHolder) convertView.getTag();
            }

            OrderDetailBean.OrderInfosBean itemInfos = (OrderDetailBean.OrderInfosBean) getItem(position);

            holder.tvShippingFee.setText(itemInfos.getShippingFee());
            holder.tvTotalPrice.setText(itemInfos.getTotalPrice());
            // This uses the adapter's order id, so every shop's totals row shows the same number;
            // if setOrderId was never called, %s prints "null".
            holder.tvOrderId.setText(String.format("订单编号: %s", getOrderId()));
            holder.tvTimelessPoint.setText(itemInfos.getTimelessPoint());
            holder.tvUserPay.setText(itemInfos.getUserPay());
            holder.tvTime.setText(String.format("提交时间: %s", itemInfos.getOrderTime()));


        }
        return convertView;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Holders cache findViewById results for a row and are kept as the row view's tag.
     */
    private static class TotalPriceViewHolder {
        private TextView tvShippingFee;

        private TextView tvTotalPrice;
        private TextView tvOrderId;
        private TextView tvTimelessPoint;
        private TextView tvUserPay;
        private TextView tvTime;

        public TotalPriceViewHolder(View convertView) {
            tvShippingFee = (TextView) convertView.findViewById(R.id.tv_shipping_fee);
            tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            tvOrderId = (TextView) convertView.findViewById(R.id.tv_order_id);
            tvTimelessPoint = (TextView) convertView.findViewById(R.id.tv_timeless_point);
            tvUserPay = (TextView) convertView.findViewById(R.id.tv_user_pay);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        }
    }
    private static class SkuViewHolder {
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvSkuDesc;
        private TextView tvPrice;
        private TextView tvCount;
        private TextView tvRefundStatus;

        public SkuViewHolder(View convertView) {
            ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvSkuDesc = (TextView) convertView.findViewById(R.id.tv_sku_desc);
            tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            tvRefundStatus = (TextView) convertView.findViewById(R.id.tv_refund_status);
        }
    }

    private static class ShopViewHolder {
        private RoundedImageView rivShopLogo;
        private TextView tvShopName;

        public ShopViewHolder(View convertView) {
            // The view found by this id is cast to RoundedImageView, so the shop layout must
            // declare that class.
            rivShopLogo = (RoundedImageView) convertView.findViewById(R.id.iv_shop_logo);
            tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
        }
    }

    private static class ConsigneeViewHolder {
        private ViewSwitcher vs;
        private TextView tvName;
        private TextView tvAddress;

        public ConsigneeViewHolder(View convertView) {
            // The switcher needs both children, because the consignee branch selects child 0 or
            // child 1.
            vs = (ViewSwitcher) convertView.findViewById(R.id.vs);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
        }
    }
}
