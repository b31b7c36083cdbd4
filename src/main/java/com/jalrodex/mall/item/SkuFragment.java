/*
 * Full-screen dialog that lets the user pick one value for each product property, looks up the
 * matching stock entry, sets a quantity and then either opens order confirmation or adds the SKU
 * to the cart. show passes the item and the buy flag as arguments. onViewCreated reads them,
 * builds one row of value chips and one summary slot per property, and sums the stock. Each chip
 * click updates the per-property arrays viewSelected and propertyKeySelected, rebuilds the stock
 * key and refreshes image, price and stock text. confirm acts only once every property has a value
 * and that combination maps to a stock entry.
 */
package com.jalrodex.mall.item;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.fragment.BaseFullScreenDialogFragment;
import com.jalrodex.common.network.NetworkCallback;
import com.jalrodex.common.network.UrlName;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.XMToast;

import java.util.HashMap;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class SkuFragment extends BaseFullScreenDialogFragment implements View.OnClickListener {

    /**
     * Argument keys shared by show, which writes them, and onViewCreated, which reads them back.
     */
    private static final String ITEM = "item";
    private static final String IS_BUY = "is_buy";

    private ImageView ivPic;
    private TextView tvName;
    private TextView tvPrice;
    private ViewSwitcher vs;
    private FlowLayout flValueSelected;
    private LinearLayout llProperty;
    private TextView tvStock;
    private ImageView ivSubtract;
    private ImageView ivAdd;
    private TextView tvCount;
    private TextView tvConfirm;

    /**
     * At most one picker is tracked at a time. getInstance replaces it, and onDismiss clears it
     * while it is still the one tracked.
     */
    private static SkuFragment instance;
    private ImageView ivCancel;
    /**
     * Both arrays are indexed by property position and hold the chip currently chosen for each
     * property and that value's key. Null marks a property with no choice yet.
     */
    private TextView[] viewSelected;
    private String[] propertyKeySelected;
    private boolean isSelectedAll = false;
    /**
     * Quantity to order. subtract keeps it at one or more and add has no upper limit, so confirm
     * compares it with the chosen entry's quantity; it is kept when the selection changes.
     */
    private int count = 1;
    /**
     * Filled at the end of onViewCreated. The chip listeners read it only at click time, after
     * that sum is done.
     */
    private int totalStock = 0;


    private ItemBean.ItemInfoBean item;
    private ItemBean.ItemInfoBean.SkuInfo skuInfo;
    /**
     * Stock entry for the last complete selection; set to null when that combination is not in the
     * stock map.
     */
    private ItemBean.ItemInfoBean.SkuInfo.StockInfoBean stockSelected;

    private boolean isBuy;

    /**
     * Going through getInstance first dismisses any picker still tracked, so opening a second
     * picker replaces the first.
     */
    public static void show(FragmentManager fragmentManager, ItemBean.ItemInfoBean item, boolean isBuy) {
        SkuFragment fr = SkuFragment.getInstance();
        try {
            Bundle arguments = new Bundle();
            arguments.putSerializable(ITEM, item);
            arguments.putBoolean(IS_BUY, isBuy);
            fr.setArguments(arguments);
            fr.show(fragmentManager, "SkuFragment");
        } catch (Exception e) {
        }
    }

    public static SkuFragment getInstance() {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new SkuFragment();
        return instance;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mi_fragment_sku;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item must carry SKU info with a property list and a stock map, since the arrays and
        // views below are sized and built from them.
        item = (ItemBean.ItemInfoBean) getArguments().getSerializable(ITEM);
        isBuy = getArguments().getBoolean(IS_BUY);

        skuInfo = item.getSkuInfo();

        ivPic = (ImageView) view.findViewById(R.id.iv_pic);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        vs = (ViewSwitcher) view.findViewById(R.id.vs);
        flValueSelected = (FlowLayout) view.findViewById(R.id.fl_value_selected);
        llProperty = (LinearLayout) view.findViewById(R.id.ll_property);
        tvStock = (TextView) view.findViewById(R.id.tv_stock);
        ivSubtract = (ImageView) view.findViewById(R.id.iv_subtract);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        tvCount = (TextView) view.findViewById(R.id.tv_count);
        ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        tvName = (TextView) view.findViewById(R.id.tv_name);

        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        ivSubtract.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        propertyKeySelected = new String[skuInfo.getProperties().size()];
        viewSelected = new TextView[propertyKeySelected.length];

        // Slot i of flValueSelected belongs to property i, so a chip listener can reach its slot
        // by index; the first child of each inflated slot must be the TextView it writes the
        // chosen value into.
        for (int i = 0; i < propertyKeySelected.length; i++) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.mi_sku_property_value_selected, null);
            flValueSelected.addView(v);
        }

        // Show the image of the first stock entry
        for (Map.Entry<String, ItemBean.ItemInfoBean.SkuInfo.StockInfoBean> entry : skuInfo.getStockInfo().entrySet()) {
            // First in the map's own iteration order; with an empty stock map no image is loaded
            // here.
            Picasso.with(getContext()).load(entry.getValue().getImage()).fit().into(ivPic);
            break;
        }
        tvName.setText(item.getTitle());
        tvPrice.setText(item.getPrice());

        totalStock = 0;
        int i = 0;
        for (final ItemBean.ItemInfoBean.SkuInfo.PropertiesBean propertiesBean : skuInfo.getProperties()) {
            // Captured per property so each chip's listener writes only to its own position in the
            // selection arrays and summary slots.
            final int propertyIndex = i++;
            View propertyView = LayoutInflater.from(getContext()).inflate(R.layout.mi_sku_property, null);
            TextView tvKey = (TextView) propertyView.findViewById(R.id.tv_key);
            FlowLayout flValue = (FlowLayout) propertyView.findViewById(R.id.fl_value);
            tvKey.setText(propertiesBean.getPropertyName() + ":");
            for (final ItemBean.ItemInfoBean.SkuInfo.PropertiesBean.PropertyValueListBean value : propertiesBean.getPropertyValueList()) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.mi_sku_property_value, null);

                final TextView tvValue = (TextView) v.findViewById(R.id.tv_value);
                tvValue.setText(value.getV());
                tvValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click first clears the property's earlier choice and drops back to the
                        // incomplete state. Clicking the same chip again stops after clearing, so
                        // a chip works as a toggle.
                        TextView lastView = viewSelected[propertyIndex];
                        if (lastView != null) {
                            lastView.setTextColor(Color.parseColor("#424242"));
                            lastView.setBackgroundResource(R.drawable.bg_border_d0d0d0_r2);
                            viewSelected[propertyIndex] = null;
                            propertyKeySelected[propertyIndex] = null;
                            vs.setDisplayedChild(0);

                            setStock(String.valueOf(totalStock));
                            isSelectedAll = false;
                        }

                        TextView tv = (TextView) v;
                        if (lastView == v) {
                            return;
                        }

                        tv.setTextColor(Color.parseColor("#EC312D"));
                        tv.setBackgroundResource(R.drawable.bg_red_border);
                        viewSelected[propertyIndex] = tv;
                        propertyKeySelected[propertyIndex] = value.getK();

                        TextView tvValueSelected = (TextView) ((ViewGroup) flValueSelected.getChildAt(propertyIndex)).getChildAt(0);
                        tvValueSelected.setText(value.getV());

                        // Joins value keys with "-" in property order, e.g. keys 3 and 7 give
                        // "3-7". The loop stops at the first property without a choice, leaving
                        // isSelectedAll false and the key unused.
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < propertyKeySelected.length; i++) {
                            isSelectedAll = propertyKeySelected[i] != null;
                            if (!isSelectedAll) {
                                break;
                            }
                            if (i != 0) {
                                sb.append("-");
                            }
                            sb.append(propertyKeySelected[i]);
                        }

                        if (isSelectedAll) {
                            stockSelected = skuInfo.getStockInfo().get(sb.toString());
                            // A combination missing from the stock map is not sold: no stock.
                            if (stockSelected != null) {
                                refreshSelected();
                            } else {
                                setStock("0");
                            }
                        } else {
                            setStock(String.valueOf(totalStock));
                        }

                        // Child 1 is shown for any complete selection, even one with no matching
                        // stock entry.
                        vs.setDisplayedChild(isSelectedAll ? 1 : 0);
                    }
                });
                flValue.addView(v);
            }
            llProperty.addView(propertyView);
        }

        // totalStock sums the quantity of every combination in the stock map, whatever the number
        // of properties. It is shown while the selection is incomplete.
        for (ItemBean.ItemInfoBean.SkuInfo.StockInfoBean stockInfoBean : item.getSkuInfo().getStockInfo().values()) {
            totalStock += stockInfoBean.getQuantity();
        }

        setStock(String.valueOf(totalStock));
    }

    /**
     * Replaces the item-level image and price with those of the chosen entry and shows that
     * entry's own quantity.
     */
    private void refreshSelected() {
        Picasso.with(getContext()).load(stockSelected.getImage()).fit().into(ivPic);
        tvPrice.setText(stockSelected.getPrice());
        setStock(String.valueOf(stockSelected.getQuantity()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            dismiss();
        } else if (id == R.id.iv_subtract) {
            subtract();
        } else if (id == R.id.iv_add) {
            add();
        } else if (id == R.id.tv_confirm) {
            confirm();
        }
    }

    private void add() {
        tvCount.setText(String.valueOf(++count));
    }

    private void subtract() {
        if (count > 1) {
            tvCount.setText(String.valueOf(--count));
        }
    }

    private void confirm() {
        // stockSelected keeps its entry after a value is deselected, so isSelectedAll must also be
        // true. Otherwise a toast asks the user to choose a specification first.
        if (stockSelected == null || !isSelectedAll) {
            XMToast.makeText("请选择规格再确定", Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, with 5 in stock a count of 6 is refused with a toast and the dialog stays
        // open.
        if (count > stockSelected.getQuantity()) {
            Toast.makeText(getActivity(), "购买量不能超过库存量", Toast.LENGTH_SHORT).show();
            return;
        }

        // Buying routes straight to order confirmation with a one-entry cart list, e.g. skuId "A1"
        // and count 2 give [{"skuId":"A1","amount":2}] as the cartList query value; no request is
        // made here.
        if (isBuy) {
            String jsonCartList = String.format("[{\"skuId\":\"%s\",\"amount\":%d}]"
                    , stockSelected.getSkuId(), count);
            UriDispatcher.getInstance().dispatch(getContext(), String.format("jalrodex://orderConfirm?cartList=%s", jsonCartList));
            dismiss();
        } else {
            // Adding to the cart uses the inherited networkRequest. The dialog is dismissed only
            // on success, so after a failure it stays open with the current selection.
            Map<String, String> params = new HashMap<>();
            params.put("skuId", stockSelected.getSkuId());
            params.put("amount", String.valueOf(count));
            networkRequest.get(UrlName.MALL_CART_ADD, params, true, new NetworkCallback<Object>() {
                @Override
                protected void onSuccess(Object o) {
                    Toast.makeText(getContext().getApplicationContext(), "加入购物车成功", Toast.LENGTH_SHORT).show();
                    dismiss();
                }

                @Override
                protected void onFail(int code, String message) {
                    // no-op
                }
            });
        }
    }

    /**
     * Every stock display, whether the total, a single entry's quantity or zero, goes through
     * here, so the label format lives in one place.
     */
    private void setStock(String stock) {
        tvStock.setText("(库存:" + stock + ")");
    }
}
