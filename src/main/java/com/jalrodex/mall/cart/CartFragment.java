/*
 * Hosts the cart list and its bottom bar: a select-all box, the checkout count, the total and the
 * saved amount. Each resume resets the bar and asks the presenter to load the cart, and
 * onLoadSuccess fills the adapter. Later changes in the list come back through onCheckChange,
 * which rebuilds the checked list and requests a price that arrives in onRefreshTotalPrice.
 * Checkout passes the last checked list, as JSON, to the order-confirm route.
 */
package com.jalrodex.mall.cart;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrodex.common.fragment.BaseMvpFragment;
import com.jalrodex.common.route.UriDispatcher;

import java.util.List;

public class CartFragment extends BaseMvpFragment<ICartView, CartPresenter> implements ICartView, View.OnClickListener, CartAdapter.OnGoodCheckedChangeListener {
    private ListView listView;
    private ImageView cbAll;
    private TextView tvTotalPrice;
    private TextView tvCheckout;
    private TextView tvEmpty;
    private TextView tvSave;
    private CartAdapter adapter;
    /**
     * Snapshot from the last refreshBottom. It is null after a resume until the first change in
     * the list or a select-all tap.
     */
    private List<CartAdapter.CheckCartBean> checkList;

    @Override
    protected int getLayoutId() {
        return R.layout.mc_fragment_cart;
    }

    @Override
    protected void initView(View rootView) {
        cbAll = (ImageView) rootView.findViewById(R.id.cb_check_all);
        tvTotalPrice = (TextView) rootView.findViewById(R.id.tv_total_price);
        tvCheckout = (TextView) rootView.findViewById(R.id.tv_checkout);
        tvEmpty = (TextView) rootView.findViewById(R.id.tv_empty);
        tvSave = (TextView) rootView.findViewById(R.id.tv_save_money);
        // Select-all stays disabled until a load reports at least one live sku.
        cbAll.setEnabled(false);
        cbAll.setOnClickListener(this);
        tvCheckout.setOnClickListener(this);

        listView = (ListView) rootView.findViewById(R.id.listView);
        // The adapter reuses the presenter's network request for its quantity and delete calls.
        adapter = new CartAdapter(getActivity(), presenter.getNetworkRequest(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        resetUICount();
        resetUIPrice();
        // Clearing the selection means checkout can't send one that was picked before this reload.
        checkList = null;
        presenter.loadData(); //异步请求数据，先清空view数据
    }

    @Override
    public CartPresenter createPresenter() {
        return new CartPresenter();
    }

    @Override
    public void onLoadSuccess(CartBean cartBean, boolean refresh) {
        // An empty cart drops the adapter's previous rows, disables select-all and swaps to the
        // empty view.
        if (cartBean.getCartInfo().isEmpty()) {
            adapter.setCartBean(cartBean);
            adapter.notifyDataSetChanged();
            cbAll.setEnabled(false);
            listView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            adapter.setCartBean(cartBean);
            // A cart holding only expired skus leaves select-all disabled, because hasGoodToBuy
            // finds nothing live.
            cbAll.setEnabled(adapter.hasGoodToBuy());
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int code, String message) {
        Toast.makeText(getActivity(), code + ":" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_checkout) {
            // With nothing checked, or before any change after a resume, checkout does nothing.
            if (checkList == null || checkList.isEmpty()) {
                return;
            }
            // The checked entries are placed as Gson JSON in the cartList query value of the
            // order-confirm URI.
            UriDispatcher.getInstance().dispatch(getActivity(), String.format("jalrodex://orderConfirm?cartList=%s", new Gson().toJson(checkList)));
        } else if (v.getId() == R.id.cb_check_all) {
            // Toggles against the current state. Example: with two live skus and one checked,
            // isAllChecked is false, so checkAll(true) checks both.
            adapter.checkAll(!adapter.isAllChecked());
            adapter.notifyDataSetChanged();
            refreshBottom();
        }
    }

    /**
     * 1.被选中的有哪些？id(已失效不能被选？)，数量
     * 2.去结算的个数
     * 3.合计，为你节省
     */
    @Override
    public void onCheckChange() {
        // Once the last sku and its shop are deleted, the adapter has no rows, so the empty text
        // replaces the list.
        if (adapter.isEmpty()) {
            listView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }
        refreshBottom();
    }

    /**
     * Rebuilds the bar from the adapter: the count, the price reset and the select-all image. A
     * new price is requested only when something is checked, so an empty selection keeps the reset
     * values.
     */
    private void refreshBottom() {
        checkList = adapter.getChecked();
        int count = checkList.size();
        tvCheckout.setText(String.format("去结算 (%d)", count));
        resetUIPrice();
        cbAll.setImageResource(adapter.isAllChecked() ? R.drawable.ic_cart_checked : R.drawable.ic_cart_unchecked);
        if (checkList == null || checkList.isEmpty()) {
            return;
        }
        presenter.getTotalPrice(checkList);
    }

    @Override
    public void onRefreshTotalPrice(TotalPriceBean totalPrice) {
        tvTotalPrice.setText(String.format("%s", totalPrice.getTotalPrice()));
        tvSave.setText(String.format("为你节省%s", totalPrice.getSaved()));
    }

    private void resetUICount() {
        cbAll.setImageResource(R.drawable.ic_cart_unchecked);
        tvCheckout.setText("去结算 (0)");
    }

    /**
     * The total is blank until onRefreshTotalPrice fills it, and the saving shows a zero amount
     * until then.
     */
    private void resetUIPrice() {
        tvTotalPrice.setText("");
        tvSave.setText("为你节省￥0.00");
    }
}
