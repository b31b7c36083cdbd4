/*
 * Shows one mall item. It reads the item id, hands it to ItemDetailPresenter and starts loading.
 * On success it keeps the ItemBean, feeds it to ItemDetailAdapter, and sets the follow icon and
 * the button states. The same stored response drives the shop, cart and buy actions, so all three
 * do nothing until a load has succeeded. Taps on the follow label go to the presenter, which
 * reports the new state back through setFollow.
 */
package com.jalrodex.mall.item;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.FileUtils;

public class ItemDetailActivity extends BaseMvpActivity<IItemView, ItemDetailPresenter> implements IItemView {

    private RecyclerView listView;
    private TextView tvFollow;
    private TextView tvAdd2Cart;
    private TextView tvBuy;
    private ItemDetailAdapter adapter;
    private String itemId;

    @Override
    protected int getLayoutId() {
        return R.layout.mi_activity_item_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("商品详情");
        titleBar.setRightImage(FileUtils.getAttrDrawable(this, R.attr.cart_drawable_on_title_bar));
        titleBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar's right image dispatches the cart route through
                // UriDispatcher.
                UriDispatcher.getInstance().dispatch(ItemDetailActivity.this, "jalrodex://mallCart");
            }
        });
        itemId = getQueryParameter("itemId");
        // The presenter keeps this id for follow requests; loadData receives it again as an
        // argument.
        presenter.setItemId(itemId);
        adapter = new ItemDetailAdapter(this);
        listView = findView(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        tvFollow = findView(R.id.tv_follow);
        tvAdd2Cart = findView(R.id.tv_add2cart);
        tvBuy = findView(R.id.tv_buy);
        listView.setAdapter(adapter);
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.follow();
            }
        });
        // Called last so that every view field the success callback writes to is already assigned.
        presenter.loadData(itemId);
    }


    @NonNull
    @Override
    public ItemDetailPresenter createPresenter() {
        return new ItemDetailPresenter();
    }

    @Override
    public void setFollow(boolean isFollow) {
        // Only the top drawable changes; a zero for the other three sides means no drawable there.
        tvFollow.setCompoundDrawablesWithIntrinsicBounds(0, isFollow ? R.drawable.ic_like_selected : R.drawable.ic_like_unselected, 0, 0);
    }

    /**
     * Holds the last loaded ItemBean. It stays null until onLoadSuccess runs, which is why the
     * three actions below check it first.
     */
    private ItemBean response;

    @Override
    public void goShop(View view) {
        if (response != null) {
            UriDispatcher.getInstance().dispatch(this, response.getShopInfo().getLink());
        }
    }

    @Override
    public void addToShoppingCart(View view) {
        if (response != null) {
            // Cart and buy open the same SKU sheet; the only difference is this last argument,
            // false here and true in buy.
            SkuFragment.show(getSupportFragmentManager(), response.getItemInfo(), false);
        }
    }

    @Override
    public void buy(View view) {
        if (response != null) {
            SkuFragment.show(getSupportFragmentManager(), response.getItemInfo(), true);
        }
    }

    @Override
    public void onLoadSuccess(ItemBean response, boolean isRefresh) {
        this.response = response;
        adapter.setData(response);
        adapter.notifyDataSetChanged();
        setFollow(response.getItemInfo().isIsFav());
        // Status 0 leaves both buttons active. Any other value, for example 1, recolours and
        // disables both add-to-cart and buy.
        switch (response.getItemInfo().getStatus()) {
            case 0:
                break;
            default:
                tvAdd2Cart.setTextColor(Color.parseColor("#e5e5e5"));
                tvAdd2Cart.setEnabled(false);
                tvBuy.setBackgroundColor(Color.parseColor("#e5e5e5"));
                tvBuy.setEnabled(false);
                break;
        }
    }

    @Override
    public void onError(int code, String message) {

    }
}
