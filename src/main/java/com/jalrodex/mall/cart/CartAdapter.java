/*
 * Flattens a cart response into one list of ListView rows. Each row is a pair: the first element
 * is a shop or one of its skus, and the second is that shop's cart entry, so any row can reach its
 * siblings. getView binds the rows and wires check boxes, quantity buttons and delete. These
 * change the beans in place, call the server for amounts, redraw and tell the listener. The
 * fragment reads the state back through getChecked, checkAll, isAllChecked and hasGoodToBuy. Skus
 * with status 1, 2 or 3 count as expired everywhere.
 */
package com.jalrodex.mall.cart;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.NetworkRequest;
import com.jalrodex.common.network.UrlName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc: 每个item 是shop 或者sku
 */

public class CartAdapter extends BaseAdapter {
    /**
     * The view type values must stay within 0..getViewTypeCount()-1, because ListView uses them as
     * indexes into its recycled-view pools.
     */
    private static final int VIEW_TYPE_SHOP = 0;
    private static final int VIEW_TYPE_SKU = 1;
    /**
     * Rows in display order, each shop followed by its skus. A shop pair and its sku pairs share
     * the same CartInfoBean as second, which lets a sku row update its shop's box and lets delete
     * rebuild the shop's pair.
     */
    private List<Pair<Object, CartBean.CartInfoBean>> datas;
    private Context context;
    private NetworkRequest networkRequest;
    private OnGoodCheckedChangeListener listener;

    /**
     * The listener is called after every row-level change. The network request carries the
     * quantity and delete calls made from inside rows.
     */
    public CartAdapter(Context context, NetworkRequest networkRequest, OnGoodCheckedChangeListener listener) {
        this.context = context;
        this.networkRequest = networkRequest;
        this.listener = listener;
        datas = new ArrayList<>();
    }

    /**
     * Rebuilds all rows; the caller must call notifyDataSetChanged afterwards. Example: shop A
     * with skus a1, a2 and shop B with b1 give the rows A, a1, a2, B, b1. A shop with no skus
     * still gets its header row.
     */
    public void setCartBean(CartBean cartBean) {
        datas.clear();
        for (CartBean.CartInfoBean shopAndSku : cartBean.getCartInfo()) {
            Pair<Object, CartBean.CartInfoBean> pairShop = new Pair<Object, CartBean.CartInfoBean>(shopAndSku.getShopInfo(), shopAndSku);
            datas.add(pairShop);
            for (CartBean.CartInfoBean.SkuInfoBean sku : shopAndSku.getSkuInfo()) {
                Pair<Object, CartBean.CartInfoBean> pairSkuShop = new Pair<Object, CartBean.CartInfoBean>(sku, shopAndSku);
                datas.add(pairSkuShop);
            }
        }
    }

    /**
     * Makes one CheckCartBean (sku id, amount, cart id) for each sku row whose flag is set; shop
     * rows are skipped. The result is a new list built at call time, and it keeps the row order.
     */
    public List<CheckCartBean> getChecked() {
        List<CheckCartBean> list = new ArrayList<>();
        for (Pair<Object, CartBean.CartInfoBean> pair : datas) {
            if (pair.first instanceof CartBean.CartInfoBean.SkuInfoBean) {
                CartBean.CartInfoBean.SkuInfoBean sku = (CartBean.CartInfoBean.SkuInfoBean) pair.first;
                if (sku.isCheck()) {
                    CheckCartBean item = new CheckCartBean();
                    item.setSkuId(sku.getSkuId());
                    item.setAmount(sku.getAmount());
                    item.setCartId(sku.getCartId());
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Sets every live sku to isCheck and leaves expired skus as they are. A shop is set only if at
     * least one of its skus is live, so a shop whose skus are all expired keeps its state. Nothing
     * is redrawn here; the caller notifies.
     */
    public void checkAll(boolean isCheck) {
        for (Pair<Object, CartBean.CartInfoBean> pair : datas) {
            if (pair.first instanceof CartBean.CartInfoBean.ShopInfoBean) {
                CartBean.CartInfoBean.ShopInfoBean shop = (CartBean.CartInfoBean.ShopInfoBean) pair.first;
                if (isShopCanCheck(pair.second)) {
                    shop.setCheck(isCheck);
                }
            } else if (pair.first instanceof CartBean.CartInfoBean.SkuInfoBean) {
                CartBean.CartInfoBean.SkuInfoBean sku = (CartBean.CartInfoBean.SkuInfoBean) pair.first;
                if (sku.getStatus() == 1 || sku.getStatus() == 2 || sku.getStatus() == 3) { //已失效
                    continue;
                }
                sku.setCheck(isCheck);
            }
        }
    }

    /**
     * 商家下是否存在未失效的sku
     */
    private boolean isShopCanCheck(CartBean.CartInfoBean shopAndSku) {
        // ORs over the skus, so one live sku is enough. A shop with no skus gives false. Example:
        // statuses 1, 0, 3 give false, true, false, so the result is true.
        boolean enableCheck = false;
        for (CartBean.CartInfoBean.SkuInfoBean sku : shopAndSku.getSkuInfo()) {
            enableCheck |= (sku.getStatus() != 1) && (sku.getStatus() != 2) && (sku.getStatus() != 3);
        }
        return enableCheck;
    }

    /**
     * ANDs the flags of live skus only. If the list has rows but none is a live sku, the flag is
     * never cleared, so the result is true. An empty list gives false through the final isEmpty
     * check.
     */
    public boolean isAllChecked() {
        boolean checked = true;
        for (Pair<Object, CartBean.CartInfoBean> pair : datas) {
            if (pair.first instanceof CartBean.CartInfoBean.SkuInfoBean) {
                CartBean.CartInfoBean.SkuInfoBean sku = (CartBean.CartInfoBean.SkuInfoBean) pair.first;
                if (sku.getStatus() == 1 || sku.getStatus() == 2 || sku.getStatus() == 3) {//已失效
                    continue;
                }
                checked &= sku.isCheck();
            }
        }
        return checked && !datas.isEmpty();
    }

    /**
     * True as soon as any sku row is live, whatever its check state. The fragment uses this to
     * decide whether select-all is enabled.
     */
    public boolean hasGoodToBuy() {
        boolean can = false;
        for (Pair<Object, CartBean.CartInfoBean> pair : datas) {
            if (pair.first instanceof CartBean.CartInfoBean.SkuInfoBean) {
                CartBean.CartInfoBean.SkuInfoBean sku = (CartBean.CartInfoBean.SkuInfoBean) pair.first;
                if (sku.getStatus() == 1 || sku.getStatus() == 2 || sku.getStatus() == 3) {//已失效
                    continue;
                }
                can = true;
            }
        }
        return can;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any row whose first element is not a sku is treated as a shop row.
        if (getItem(position).first instanceof CartBean.CartInfoBean.SkuInfoBean) {
            return VIEW_TYPE_SKU;
        } else {
            return VIEW_TYPE_SHOP;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Pair<Object, CartBean.CartInfoBean> getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Because getItemViewType separates the two kinds and getViewTypeCount is 2, a recycled
        // convertView always comes from the same layout as this row. That is why the tag cast
        // below matches.
        int type = getItemViewType(position);
        final Pair<Object, CartBean.CartInfoBean> pair = getItem(position);
        if (type == VIEW_TYPE_SHOP) {
            ShopViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mc_item_cart_shop_info, parent, false);
                holder = new ShopViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }
            final CartBean.CartInfoBean.ShopInfoBean shop = (CartBean.CartInfoBean.ShopInfoBean) pair.first;
            // The divider separates shop groups. Row 0 is always a shop, because every group
            // starts with its shop and a shop is removed along with its last sku, so it gets no
            // divider.
            holder.vDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.tvShopName.setText(shop.getShopName());
            holder.tvDiscountDesc.setText(shop.getDiscountInfo().getShow());
            // A shop with no live sku gets a disabled box, and a disabled view does not dispatch
            // clicks, so the listener below won't fire for it.
            boolean enableCheck = isShopCanCheck(pair.second);
            holder.cbCheckShop.setEnabled(enableCheck);
            // The boxes are ImageViews, so the checked state is shown only by swapping the
            // drawable from the bean's flag each time the row is bound.
            holder.cbCheckShop.setImageResource(shop.isCheck() ? R.drawable.ic_cart_checked : R.drawable.ic_cart_unchecked);
            holder.cbCheckShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the shop and sets every live sku under it to the same state; expired
                    // ones keep theirs. The listener then recomputes the bottom bar.
                    final boolean isChecked = !shop.isCheck();
                    shop.setCheck(isChecked);
                    CartBean.CartInfoBean cartInfoBean = pair.second;
                    for (CartBean.CartInfoBean.SkuInfoBean skuInfoBean : cartInfoBean.getSkuInfo()) {
                        if (skuInfoBean.getStatus() == 1 || skuInfoBean.getStatus() == 2 || skuInfoBean.getStatus() == 3) {//已失效
                            continue;
                        }
                        skuInfoBean.setCheck(isChecked);
                    }
                    notifyDataSetChanged();
                    listener.onCheckChange();
                }
            });

        } else {//sku
            SkuViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mc_item_cart_sku_info, parent, false);
                holder = new SkuViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SkuViewHolder) convertView.getTag();
            }
            // fit() scales the image to the view's measured size. Picasso ties the request to the
            // ImageView, so loading into a recycled row replaces the row's earlier request.
            final CartBean.CartInfoBean.SkuInfoBean sku = (CartBean.CartInfoBean.SkuInfoBean) pair.first;
            Picasso.with(context).load(sku.getImage()).fit().into(holder.ivPic);
            // All three expired statuses show the same mask and text. Live skus hide the mask,
            // which clears any mask left from a recycled row.
            holder.flMask.setVisibility((sku.getStatus() == 1 || sku.getStatus() == 2 || sku.getStatus() == 3) ? View.VISIBLE : View.GONE);
            if (sku.getStatus() == 1) {
                holder.tvMask.setText("已失效");
                // Binding an expired sku sets its amount to 0 in the bean itself, so the count
                // shows 0, and getChecked would report 0 for it.
                sku.setAmount(0);
                holder.cbCheckSku.setEnabled(false);
            } else if (sku.getStatus() == 2) {
                holder.tvMask.setText("已失效");
                sku.setAmount(0);
                holder.cbCheckSku.setEnabled(false);
            } else if (sku.getStatus() == 3) {
                holder.tvMask.setText("已失效");
                sku.setAmount(0);
                holder.cbCheckSku.setEnabled(false);
            } else {

                // A recycled view may come from an expired row whose box was disabled, so a live
                // sku re-enables it every time.
                holder.cbCheckSku.setEnabled(true);
            }
            holder.cbCheckSku.setImageResource(sku.isCheck() ? R.drawable.ic_cart_checked : R.drawable.ic_cart_unchecked);
            holder.tvGoodName.setText(sku.getTitle());
            holder.tvPrice.setText(sku.getPrice());
            holder.tvSkuDesc.setText(sku.getSkuDesc());
            holder.tvCount.setText(String.valueOf(sku.getAmount()));
            holder.ivSubtract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sku.getStatus() == 1 || sku.getStatus() == 2 || sku.getStatus() == 3) {//已失效
                        return;
                    }

                    // Subtract stops at 1; removing a sku to zero is left to the trash button.
                    if (sku.getAmount() == 1) {
                        return;
                    }
                    // The server gets the new amount first; the bean and the count text change
                    // only once it succeeds. Example: amount 3 sends amount=2, and 2 is shown
                    // after the success callback.
                    final int count = sku.getAmount() - 1;
                    Map<String, String> params = new HashMap<>();
                    params.put("cartId", sku.getCartId());
                    params.put("amount", String.valueOf(count));
                    networkRequest.get(UrlName.MALL_CART_CHANGE, params, true, new NetworkCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            sku.setAmount(count);
                            holder.tvCount.setText(String.valueOf(count));
                            holder.ivSubtract.setEnabled(true);
                            ((CartBean.CartInfoBean.SkuInfoBean) pair.first).setAmount(count);
                            if (datas.contains(pair)) {
                                datas.set(datas.indexOf(pair), pair);
                            }
                            // Redrawing and calling the listener make the fragment rebuild its
                            // checked list, so the price request uses the new amount.
                            notifyDataSetChanged();
                            listener.onCheckChange();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            holder.ivSubtract.setEnabled(true);
                        }
                    });
                    // The button is disabled once the request is sent and re-enabled in both
                    // callbacks, so further taps are ignored while a change is in flight.
                    holder.ivSubtract.setEnabled(false);
                }
            });
            holder.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sku.getStatus() == 1 || sku.getStatus() == 2 || sku.getStatus() == 3) {//已失效
                        return;
                    }
                    // No upper bound is checked on the client. If the server rejects the amount,
                    // onFail only re-enables the button, and the old count stays.
                    final int count = sku.getAmount() + 1;
                    Map<String, String> params = new HashMap<>();
                    params.put("cartId", sku.getCartId());
                    params.put("amount", String.valueOf(count));
                    networkRequest.get(UrlName.MALL_CART_CHANGE, params, true, new NetworkCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            sku.setAmount(count);
                            holder.tvCount.setText(String.valueOf(count));
                            holder.ivAdd.setEnabled(true);
                            ((CartBean.CartInfoBean.SkuInfoBean) pair.first).setAmount(count);
                            if (datas.contains(pair)) {
                                datas.set(datas.indexOf(pair), pair);
                            }
                            notifyDataSetChanged();
                            listener.onCheckChange();
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            holder.ivAdd.setEnabled(true);
                        }
                    });
                    holder.ivAdd.setEnabled(false);
                }
            });
            holder.ivTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting is a change to amount 0 for this cart id. Unlike the quantity
                    // buttons it also runs for expired skus, and the row is removed only in the
                    // success callback.
                    Map<String, String> params = new HashMap<>();
                    params.put("cartId", sku.getCartId());
                    params.put("amount", "0");
                    networkRequest.get(UrlName.MALL_CART_CHANGE, params, true, new NetworkCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            // The sku is removed from the row list and from its shop's sku list.
                            // That way isShopCanCheck and the shop-box logic stop counting it, and
                            // the emptiness test below sees the shop as it now is.
                            datas.remove(pair);
                            pair.second.getSkuInfo().remove(pair.first);
                            if (pair.second.getSkuInfo().isEmpty()) {//删除最后一个sku，连带商家一起删除
                                // The shop row is found by its pair, as earlier removals may have
                                // moved it since this row was bound.
                                datas.remove(new Pair<Object, CartBean.CartInfoBean>(pair.second.getShopInfo(), pair.second));
                            }
                            notifyDataSetChanged();
                            listener.onCheckChange();
                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }
                    });
                }
            });
            holder.cbCheckSku.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop box follows its skus. It is checked only when every live sku under
                    // it is checked and the shop still has skus; expired ones are skipped.
                    sku.setCheck(!sku.isCheck());
                    // Example: a shop has sku a, which is live and now checked, and sku b, which
                    // is expired. The loop sees only a, so the shop is checked. If every sku is
                    // expired, the flag stays true unless the isEmpty test below clears it.
                    boolean isAllChecked = true;
                    CartBean.CartInfoBean.ShopInfoBean shopInfoBean = pair.second.getShopInfo();
                    for (CartBean.CartInfoBean.SkuInfoBean skuInfoBean : pair.second.getSkuInfo()) {
                        if (skuInfoBean.getStatus() == 1 || skuInfoBean.getStatus() == 2 || skuInfoBean.getStatus() == 3) {//已失效
                            continue;
                        }
                        isAllChecked &= skuInfoBean.isCheck();
                    }
                    isAllChecked &= !pair.second.getSkuInfo().isEmpty();
                    shopInfoBean.setCheck(isAllChecked);
                    notifyDataSetChanged();
                    listener.onCheckChange();
                }
            });
        }
        return convertView;
    }

    /**
     * Holds a shop row's views. They are looked up once per inflated layout and kept in the row
     * view's tag.
     */
    private static class ShopViewHolder {
        View vDivider;
        ImageView cbCheckShop;
        TextView tvShopName;
        TextView tvDiscountDesc;

        public ShopViewHolder(View itemView) {
            vDivider = itemView.findViewById(R.id.v_divider);
            cbCheckShop = (ImageView) itemView.findViewById(R.id.cb_check_shop);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            tvDiscountDesc = (TextView) itemView.findViewById(R.id.tv_discount_info);
        }
    }

    /**
     * Holds a sku row's views, found once per inflation. Every bind overwrites their listeners and
     * state, because the holder is reused across rows.
     */
    private static class SkuViewHolder {
        ImageView cbCheckSku;
        ImageView ivPic;
        View flMask;
        TextView tvMask;
        TextView tvGoodName;
        TextView tvPrice;
        TextView tvSkuDesc;
        ImageView ivSubtract;
        ImageView ivAdd;
        TextView tvCount;
        ImageView ivTrash;

        public SkuViewHolder(View itemView) {
            cbCheckSku = (ImageView) itemView.findViewById(R.id.cb_check_sku);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            flMask = itemView.findViewById(R.id.fl_mask);
            tvMask = (TextView) itemView.findViewById(R.id.tv_mask);
            tvGoodName = (TextView) itemView.findViewById(R.id.tv_good_name);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvSkuDesc = (TextView) itemView.findViewById(R.id.tv_sku_desc);
            ivSubtract = (ImageView) itemView.findViewById(R.id.iv_subtract);
            ivAdd = (ImageView) itemView.findViewById(R.id.iv_add);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            ivTrash = (ImageView) itemView.findViewById(R.id.iv_trash);
        }
    }

    /**
     * Called after a shop or sku box is toggled and after a successful quantity change or delete,
     * each time after notifyDataSetChanged. The host then rebuilds its totals.
     */
    public interface OnGoodCheckedChangeListener {
        void onCheckChange();
    }

    /**
     * One selected sku. The fragment serializes a list of these with Gson for checkout, so the
     * field names skuId, amount and cartId become the JSON keys.
     */
    public static class CheckCartBean implements Serializable {
        private String skuId;
        private int amount;
        private String cartId;

        public String getSkuId() {
            return skuId;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getCartId() {
            return cartId;
        }

        public void setCartId(String cartId) {
            this.cartId = cartId;
        }
    }
}
