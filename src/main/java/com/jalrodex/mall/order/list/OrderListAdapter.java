/*
 * Flattens a list of orders into one mixed row list for a ListView. Each order becomes a header
 * row, then for each shop a shop row followed by that shop's SKU rows, then a footer row with
 * shipping, total and action buttons. getItemViewType picks the row kind from the item's runtime
 * class, and getView inflates or reuses the matching layout through a holder stored in the view
 * tag. Tapping any row opens the order's link through UriDispatcher. The footer's cancel, delete
 * and confirm-received buttons ask for confirmation in a dialog and then call the shared
 * presenter. setOrderList only appends, so a refresh must call clear first.
 */
package com.jalrodex.mall.order.list;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 订单列表的适配器
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Row kinds returned by getItemViewType. Keep them as 0 to 3, below getViewTypeCount, because
     * ListView uses them as indexes into its recycle bins.
     */
    public static final int VIEW_TYPE_ORDER_INFO = 0;
    public static final int VIEW_TYPE_SHOP_INFO = 1;
    public static final int VIEW_TYPE_SKU_INFO = 2;
    public static final int VIEW_TYPE_ORDER_SHIP_INFO = 3;

    private Context context;
    /**
     * Holds rows of four different classes in display order: header, shops, SKUs, then footer for
     * each order. The class of each element alone decides how the row is drawn.
     */
    private List<Object> datas;
    /**
     * Receives the cancel, delete and confirm-received requests from the footer dialogs. It is the
     * same instance the owning fragment uses, so results come back to that fragment.
     */
    private OrderListPresenter presenter;

    public OrderListAdapter(Context context,OrderListPresenter presenter) {
        this.context = context;
        this.presenter=presenter;
        this.datas = new ArrayList<>();
    }

    /**
     * Appends rows and never removes any, and orderList must not be null. For example, one order
     * with two shops holding 1 and 2 SKUs adds 1 header, 2 shop rows, 3 SKU rows and 1 footer, 7
     * rows in all. Null shop or SKU lists are skipped, but every order still gets a header and a
     * footer.
     */
    public void setOrderList(List<OrderListBean.OrdersBean.ListBean> orderList) {
        for (OrderListBean.OrdersBean.ListBean order : orderList) {
            // 按顺序添加到数组中
            datas.add(order);

            if (order.getOrderInfos() != null) {
                for (OrderListBean.OrdersBean.ListBean.OrderInfosBean shop : order.getOrderInfos()) {
                    // Copies the order's link into the shop and SKU beans so that tapping those
                    // rows opens the same order. This changes the passed-in beans themselves.
                    shop.setLink(order.getLink()); // 把link赋值下，方便点击跳转
                    datas.add(shop);
                    if (shop.getSkuInfo() != null) {
                        for (OrderListBean.OrdersBean.ListBean.OrderInfosBean.SkuInfoBean sku : shop.getSkuInfo()) {
                            sku.setLink(order.getLink());
                            datas.add(sku);
                        }
                    }
                }
            }
            // Builds the footer row as its own class so getItemViewType can tell it apart. It
            // copies only the fields the footer and its buttons need, and keeps the same buttons
            // map reference rather than a copy.
            OrderShipInfo info = new OrderShipInfo();
            info.setOrderId(order.getOrderId());
            info.setShippingFee(order.getShippingFee());
            info.setTotalPrice(order.getTotalPrice());
            info.setLink(order.getLink());
            info.setStatus(order.getStatus());
            info.setButtons(order.getButtons());
            datas.add(info);
        }
    }

    public void clear() {
        datas.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof checks map each class to its row kind. Any other class falls back to the
        // base implementation.
        Object item = getItem(position);

        if (item instanceof OrderListBean.OrdersBean.ListBean) {
            return VIEW_TYPE_ORDER_INFO;
        } else if (item instanceof OrderListBean.OrdersBean.ListBean.OrderInfosBean) {
            return VIEW_TYPE_SHOP_INFO;
        } else if (item instanceof OrderListBean.OrdersBean.ListBean.OrderInfosBean.SkuInfoBean) {
            return VIEW_TYPE_SKU_INFO;
        } else if (item instanceof OrderShipInfo) {
            return VIEW_TYPE_ORDER_SHIP_INFO;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE constants, or ListView could hand back a view of the
        // wrong kind.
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch uses the same pattern: inflate and tag a new holder when convertView is
        // null, otherwise reuse the holder from a view ListView recycled for this same type. The
        // cast from getTag relies on the type count and types above being consistent.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_ORDER_INFO) {
            OrderInfoHolderView holderView;
            if (convertView == null) {
                // Passing parent with attachToRoot false applies the parent's layout params while
                // leaving ListView to attach the view itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list_order_info, parent, false);
                holderView = new OrderInfoHolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (OrderInfoHolderView) convertView.getTag();
            }
            final OrderListBean.OrdersBean.ListBean item = (OrderListBean.OrdersBean.ListBean) getItem(position);
            holderView.tvStatus.setText(item.getStatusForShow());
            // The listener is set again on every bind because a recycled view would otherwise
            // still point at the previous row's item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, item.getLink());
                }
            });
        } else if (viewType == VIEW_TYPE_SHOP_INFO) {
            ShopInfoHolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list_shop_info, parent, false);
                holderView = new ShopInfoHolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (ShopInfoHolderView) convertView.getTag();
            }
            // Shop rows open the order link that setOrderList copied into the shop bean.
            final OrderListBean.OrdersBean.ListBean.OrderInfosBean item = (OrderListBean.OrdersBean.ListBean.OrderInfosBean) getItem(position);
            holderView.tvShopName.setText(item.getShopName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, item.getLink());
                }
            });
        } else if (viewType == VIEW_TYPE_SKU_INFO) {
            SkuInfoHolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list_sku_info, parent, false);
                holderView = new SkuInfoHolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (SkuInfoHolderView) convertView.getTag();
            }
            final OrderListBean.OrdersBean.ListBean.OrderInfosBean.SkuInfoBean item = (OrderListBean.OrdersBean.ListBean.OrderInfosBean.SkuInfoBean) getItem(position);
            // fit() scales the image to the ImageView's measured size. Loading into a recycled
            // target replaces any earlier request for that view.
            Picasso.with(context).load(item.getImage()).fit().into(holderView.ivPic);
            holderView.tvName.setText(item.getTitle());
            holderView.tvSkuDesc.setText(item.getSkuDesc());
            // "%s" turns the value into text whatever its type. A null value shows as the word
            // "null".
            holderView.tvOPrice.setText(String.format("%s", item.getOPrice()));
            // OR-ing in the strike-through flag is idempotent, so binding the same recycled view
            // many times leaves the original-price text struck through exactly once.
            holderView.tvOPrice.getPaint().setFlags(holderView.tvOPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holderView.tvPrice.setText(String.format("%s", item.getPrice()));
            holderView.tvCount.setText(String.format("%s", item.getAmount()));
            // Hides the refund label when its text is null or empty, and shows it otherwise. This
            // is set on every bind so recycled rows don't keep an old state.
            holderView.tvRefundStatus.setVisibility(TextUtils.isEmpty(item.getRefundStatusShow()) ? View.GONE : View.VISIBLE);
            holderView.tvRefundStatus.setText(item.getRefundStatusShow());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, item.getLink());
                }
            });
        } else if (viewType == VIEW_TYPE_ORDER_SHIP_INFO) {
            OrderShipInfoHolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list_order_ship_info, parent, false);
                holderView = new OrderShipInfoHolderView(convertView);
                convertView.setTag(holderView);
            } else {
                holderView = (OrderShipInfoHolderView) convertView.getTag();
            }

            final OrderShipInfo item = (OrderShipInfo) getItem(position);
            // Shows the shipping fee followed by the total label. For example, fee "10" shows "10
            // 合计:".
            holderView.tvShip.setText(String.format("%s 合计:", item.getShippingFee()));
            holderView.tvTotalPrice.setText(item.getTotalPrice());
            // The keys in the buttons map decide which buttons appear. For showEvaluating and
            // showPaying, the map value is also the link opened on tap. A null or empty map hides
            // the whole button frame. Otherwise each button's visibility is set explicitly in both
            // directions, so a recycled footer never keeps another order's buttons.
            if (item.getButtons() != null && !item.getButtons().isEmpty()) {
                holderView.flButtons.setVisibility(View.VISIBLE);
                if (item.getButtons().containsKey("showEvaluating")) {
                    holderView.tvComment.setVisibility(View.VISIBLE);
                    holderView.tvComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the link from the map at click time, so the map entry is
                            // looked up when tapped rather than when bound.
                            UriDispatcher.getInstance().dispatch(context, item.getButtons().get("showEvaluating"));
                        }
                    });
                } else {
                    holderView.tvComment.setVisibility(View.GONE);
                }

                if (item.getButtons().containsKey("showPaying")) {
                    holderView.tvPay.setVisibility(View.VISIBLE);
                    holderView.tvPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UriDispatcher.getInstance().dispatch(context, item.getButtons().get("showPaying"));
                        }
                    });
                } else {
                    holderView.tvPay.setVisibility(View.GONE);
                }

                // Cancel, receive and delete only toggle visibility here. Their click listeners
                // are set below for every footer, whatever the map holds.
                if (item.getButtons().containsKey("showCanceling")) {
                    holderView.tvCancel.setVisibility(View.VISIBLE);
                } else {
                    holderView.tvCancel.setVisibility(View.GONE);
                }

                if (item.getButtons().containsKey("showReceiving")) {
                    holderView.tvConfirmReceived.setVisibility(View.VISIBLE);
                } else {
                    holderView.tvConfirmReceived.setVisibility(View.GONE);
                }

                if (item.getButtons().containsKey("showDeleting")) {
                    holderView.tvDelete.setVisibility(View.VISIBLE);
                } else {
                    holderView.tvDelete.setVisibility(View.GONE);
                }
            } else {
                holderView.flButtons.setVisibility(View.GONE);
            }

            // Tapping cancel opens a confirm dialog. The negative button has no listener, so it
            // only dismisses. The positive button sends the captured order id to the presenter.
            holderView.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setMessage("确认要取消订单吗");
                    builder.setNegativeButton("取消",null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //取消订单
                            presenter.cancelOrder(item.getOrderId());
                        }
                    });
                    builder.create().show();

                }
            });
            // Delete follows the same confirm pattern and calls presenter.deleteOrder with this
            // footer's order id.
            holderView.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setMessage("确认要删除订单吗");
                    builder.setNegativeButton("取消",null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.deleteOrder(item.getOrderId());
                        }
                    });
                    builder.create().show();                }
            });
            // Confirm-received follows the same confirm pattern and calls
            // presenter.confirmReceived.
            holderView.tvConfirmReceived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setMessage("确认收到货了吗");
                    builder.setNegativeButton("取消",null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.confirmReceived(item.getOrderId());
                        }
                    });
                    builder.create().show();
                }
            });

            // Tapping the footer outside its buttons opens the order link.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, item.getLink());
                }
            });

            // Gives only the last row of the whole list a 14dp bottom margin. Every other footer
            // resets it to 0, because a recycled footer may have been the last row before. The
            // cast requires llContainer's parent to be a LinearLayout.
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holderView.llContainer.getLayoutParams();
            llParams.bottomMargin = position == getCount() - 1 ? ScreenUtils.dp2px(14) : 0;
        }

        return convertView;
    }

    /**
     * Caches the header's child view so findViewById runs once per inflated view, not once per
     * bind.
     */
    private class OrderInfoHolderView {

        private TextView tvStatus;

        public OrderInfoHolderView(View v) {
            tvStatus = (TextView) v.findViewById(R.id.tv_status);
        }
    }

    private class ShopInfoHolderView {

        private TextView tvShopName;

        public ShopInfoHolderView(View v) {
            tvShopName = (TextView) v.findViewById(R.id.tv_shop_name);
        }
    }

    /**
     * Caches the SKU row's image and text views, looked up once when the layout is inflated.
     */
    private class SkuInfoHolderView {

        private ImageView ivPic;
        private TextView tvName;
        private TextView tvSkuDesc;
        private TextView tvOPrice;
        private TextView tvPrice;
        private TextView tvCount;
        private TextView tvRefundStatus;

        public SkuInfoHolderView(View v) {
            ivPic = (ImageView) v.findViewById(R.id.iv_pic);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvSkuDesc = (TextView) v.findViewById(R.id.tv_sku_desc);
            tvOPrice = (TextView) v.findViewById(R.id.tv_oprice);
            tvPrice = (TextView) v.findViewById(R.id.tv_price);
            tvCount = (TextView) v.findViewById(R.id.tv_count);
            tvRefundStatus = (TextView) v.findViewById(R.id.tv_sku_refund_status);
        }
    }

    /**
     * Caches the footer views, including the button frame and each button whose visibility getView
     * toggles.
     */
    private class OrderShipInfoHolderView {

        private TextView tvShip;
        private TextView tvTotalPrice;
        private FrameLayout flButtons;
        private TextView tvPay;
        private TextView tvCancel;
        private TextView tvDelete;
        private TextView tvConfirmReceived;
        private TextView tvComment;
        private View llContainer;

        public OrderShipInfoHolderView(View v) {
            tvShip = (TextView) v.findViewById(R.id.tv_ship);
            tvTotalPrice = (TextView) v.findViewById(R.id.tv_total_price);
            flButtons = (FrameLayout) v.findViewById(R.id.fl_buttons);
            tvPay = (TextView) v.findViewById(R.id.tv_pay);
            tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
            tvDelete = (TextView) v.findViewById(R.id.tv_delete);
            tvConfirmReceived = (TextView) v.findViewById(R.id.tv_confirm_received);
            tvComment = (TextView) v.findViewById(R.id.tv_comment);
            llContainer = v.findViewById(R.id.ll_container);
        }
    }

    /**
     * Model for the footer row, created only by setOrderList. Its buttons map is the order's own
     * map, shared by reference.
     */
    private static class OrderShipInfo {

        private String orderId;
        private String shippingFee;
        private String totalPrice;
        private String link;
        private String status;
        private HashMap<String, String> buttons;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getShippingFee() {
            return shippingFee;
        }

        public void setShippingFee(String shippingFee) {
            this.shippingFee = shippingFee;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public HashMap<String, String> getButtons() {
            return buttons;
        }

        public void setButtons(HashMap<String, String> buttons) {
            this.buttons = buttons;
        }
    }

}
