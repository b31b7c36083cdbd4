/*
 * Backs a ListView on the rental order confirmation screen. It turns one RentOrderConfirmBean into
 * rows of six kinds and binds each row through a view holder that is tagged onto its view and
 * reused. setOrderConfirmBean fills datas in display order, and getCount and getItem put the
 * delivery-address row in front of it. getItemViewType picks a layout from each item's class, and
 * getView then inflates or reuses that layout. The last row holds two point-entry blocks and a
 * coupon selector; their switch states, typed text and focused field live in adapter fields, so
 * they survive the rebinding that notifyDataSetChanged causes. User actions go out through
 * OnOpenConsigneeListListener.
 */
package com.jalrodex.rent.order.confirm;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 租赁下单界面的适配器
 */
@SuppressWarnings("All")
public class RentOrderConfirmAdapter extends BaseAdapter {


    /**
     * Row type values also serve as indexes into the list's view recycler, so each must stay below
     * getViewTypeCount (values 0 to 5, count 6).
     */
    private static final int VIEW_TYPE_CONSIGNEE = 0;
    private static final int VIEW_TYPE_SHOP = 1;
    private static final int VIEW_TYPE_SKU = 2;
    private static final int VIEW_TYPE_TOTAL_PRICE = 3;
    private static final int VIEW_TYPE_RENT_SKU = 4;//租赁商品item
    private static final int VIEW_TYPE_POINT_CARD = 5;//积分优惠券item


    private RentOrderConfirmBean orderConfirmBean;
    private Context context;
    /**
     * Every row after the first, in display order: for each order its shop, then its SKUs, then
     * the order object itself as the subtotal row; the whole bean comes last as the points and
     * coupon row.
     */
    private List<Object> datas;
    /**
     * Shown in row 0 and may be null, which puts that row in its empty state. setOrderConfirmBean
     * and setConsigneeInfoBean both replace it, and whichever ran last wins.
     */
    private RentOrderConfirmBean.ConsigneeInfoBean consigneeInfoBean;
    /**
     * Called from click and text listeners with no null check, so the constructor must receive a
     * non-null listener.
     */
    private OnOpenConsigneeListListener listener;

    /**
     * Both indexes hold the adapter position of the points row, which contains both fields. Each
     * touch listener resets the other index, so at most one is not -1 after a touch, and that one
     * decides which field regains focus.
     */
    private int scoreIndex=-1;//聚焦的下标,增加一个下标判断值，默认-1代表无聚焦，不等于-1说明需要聚焦
    private int scoreKeepIndex=-1; //聚焦的下标,增加一个下标判断值，默认-1代表无聚焦，不等于-1说明需要聚焦
    /**
     * Raw text last typed into each field, written by the field's watcher on every change. When
     * its switch is open, the text is put back into the field on rebind. Null until the first
     * change.
     */
    private String point;//可抵扣积分数量
    private String pointKeep;//可用不过期积分数量
    /**
     * Switch states kept by the adapter rather than the bean, so a rebind shows what the user last
     * chose.
     */
    private boolean isScoreOpen;//是否开启可抵扣积分
    private boolean isScoreKeepOpen;//是否开启可用不过期积分
    /**
     * Cleared on the first bind of the points row, which copies the bean's two can-use flags into
     * the switch states. Nothing resets it, so binding a later bean leaves the user's switches as
     * they are.
     */
    private boolean isFirstTimeShow=true;//是否第一次显示标志

    /**
     * Starts with only the address row, because getCount adds one to the empty datas list and that
     * row handles a null consignee.
     */
    public RentOrderConfirmAdapter(Context context, OnOpenConsigneeListListener listener) {
        this.context = context;
        this.listener = listener;
        datas = new ArrayList<>();
    }

    /**
     * Rebuilds all rows and also replaces the consignee, so a chosen address set earlier through
     * setConsigneeInfoBean is overwritten. The order and SKU lists are iterated directly and must
     * not be null. Example: order A with two SKUs and order B with one give datas [shopA, sku1,
     * sku2, A, shopB, sku3, B, bean], eight items and nine rows, with the points card at position
     * 8.
     */
    public void setOrderConfirmBean(RentOrderConfirmBean orderConfirmBean) {
        datas.clear();
        this.orderConfirmBean = orderConfirmBean;
        consigneeInfoBean = orderConfirmBean.getConsigneeInfo();
        for (RentOrderConfirmBean.OrderInfoBean itemInfos : orderConfirmBean.getOrderInfo()) {
            datas.add(itemInfos.getShopInfo());
            for (RentOrderConfirmBean.OrderInfoBean.SkuInfoBean sku : itemInfos.getSkuInfo())
                datas.add(sku);
            // The order object follows its SKUs and becomes that shop's shipping fee and total
            // row.
            datas.add(itemInfos);
        }
        // The whole bean is added once, last, and its class is what getItemViewType maps to the
        // points and coupon row.
        datas.add(orderConfirmBean);
        notifyDataSetChanged();
    }

    /**
     * Changes only the address row; the other rows keep their items, and the redraw refreshes them
     * all.
     */
    public void setConsigneeInfoBean(RentOrderConfirmBean.ConsigneeInfoBean consigneeInfoBean) {
        this.consigneeInfoBean = consigneeInfoBean;
        notifyDataSetChanged();
    }

    public RentOrderConfirmBean.ConsigneeInfoBean getConsigneeInfoBean() {
        return consigneeInfoBean;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // The position test comes first because the consignee may be null, and instanceof is false
        // for null.
        if (position == 0) {
            return VIEW_TYPE_CONSIGNEE;
        } else if (item instanceof RentOrderConfirmBean.OrderInfoBean.ShopInfoBean) {
            return VIEW_TYPE_SHOP;
        } else if (item instanceof RentOrderConfirmBean.OrderInfoBean.SkuInfoBean) {
            // SKUs split on their renting flag: rental items get the layout with deposit and days,
            // the others the plain SKU layout.
            if(((RentOrderConfirmBean.OrderInfoBean.SkuInfoBean) item).isIsRenting()){
                return VIEW_TYPE_RENT_SKU;
            }else {
                return VIEW_TYPE_SKU;
            }
        } else if (item instanceof RentOrderConfirmBean.OrderInfoBean) {
            return VIEW_TYPE_TOTAL_PRICE;
        }else if(item instanceof RentOrderConfirmBean){ //如果是可用积分item
            return VIEW_TYPE_POINT_CARD;
        }

        // BaseAdapter's default type is 0, the consignee type. That branch binds from the field
        // rather than the item, so the cast in the other branches is never reached for an unknown
        // item.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the six type values above, or the recycler could hand a view built for one
        // row kind to another.
        return 6;
    }

    @Override
    public int getCount() {
        // One more than datas for the address row at position 0; with no bean set, the count is 1.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Every later row is shifted by one into datas because position 0 is the consignee.
        return position == 0 ? consigneeInfoBean : datas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. BaseAdapter does not declare stable ids, so the list does not
        // rely on them.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each branch follows the same steps: inflate and tag a new holder when convertView is
        // null, or read the holder back from the tag. A matching view type guarantees the tag has
        // the expected holder class.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_CONSIGNEE) {
            ConsigneeViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_order_confirm_consignee, parent, false);
                holder = new ConsigneeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ConsigneeViewHolder) convertView.getTag();
            }

            // Child 0 is the empty state and child 1 the filled one. The address joins province,
            // city, district and street with no separators, so X, Y, Z and W print as 收货地址: XYZW.
            if (consigneeInfoBean == null) {
                holder.vs.setDisplayedChild(0);
            } else {
                holder.vs.setDisplayedChild(1);
                holder.tvName.setText(String.format("收货人: %s %s", consigneeInfoBean.getName(), consigneeInfoBean.getPhone()));
                holder.tvAddress.setText(String.format("收货地址: %s", consigneeInfoBean.getProvince() + consigneeInfoBean.getCity() + consigneeInfoBean.getDistrict() + consigneeInfoBean.getAddress()));
            }

            // The whole switcher is clickable in both states and asks the host to open the address
            // list. A fresh listener replaces the old one on every bind.
            holder.vs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOpenConsigneeList();
                }
            });
        } else if (viewType == VIEW_TYPE_SHOP) {
            ShopViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_order_confirm_shop, parent, false);
                holder = new ShopViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ShopViewHolder) convertView.getTag();
            }

            RentOrderConfirmBean.OrderInfoBean.ShopInfoBean shop = (RentOrderConfirmBean.OrderInfoBean.ShopInfoBean) getItem(position);
            // A failed image load is printed and skipped, so the shop name below still binds.
            try{
                Picasso.with(context).load(shop.getLogo()).fit().into(holder.rivShopLogo);
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.tvShopName.setText(shop.getShopName());

        } else if (viewType == VIEW_TYPE_SKU) {
            SkuViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_order_confirm_sku, parent, false);
                holder = new SkuViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SkuViewHolder) convertView.getTag();
            }

            RentOrderConfirmBean.OrderInfoBean.SkuInfoBean sku = (RentOrderConfirmBean.OrderInfoBean.SkuInfoBean) getItem(position);
            try{
                Picasso.with(context).load(sku.getImage()).fit().into(holder.ivPic);
            }catch (Exception e){
                e.printStackTrace();
            }

            holder.tvName.setText(sku.getTitle());
            holder.tvSkuDesc.setText(sku.getSkuDesc());
            holder.tvPrice.setText(sku.getPrice());
            // An amount of 3 shows as x3.
            holder.tvCount.setText(String.format("x%s", sku.getAmount()));

        } else if (viewType == VIEW_TYPE_TOTAL_PRICE) {
            TotalPriceViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_order_confirm_total_price, parent, false);
                holder = new TotalPriceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TotalPriceViewHolder) convertView.getTag();
            }

            RentOrderConfirmBean.OrderInfoBean itemInfos = (RentOrderConfirmBean.OrderInfoBean) getItem(position);
            // String.valueOf turns the fee into text whatever its type, while the total price is
            // set as given.
            holder.tvShippingFee.setText(String.valueOf(itemInfos.getShippingFee()));
            holder.tvTotalPrice.setText(itemInfos.getTotalPrice());
        }else if(viewType==VIEW_TYPE_RENT_SKU){  //租赁商品的样式
            RentSkuViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_order_confirm_rent_sku, parent, false);
                holder = new RentSkuViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RentSkuViewHolder) convertView.getTag();
            }
            RentOrderConfirmBean.OrderInfoBean.SkuInfoBean sku = (RentOrderConfirmBean.OrderInfoBean.SkuInfoBean) getItem(position);
            try{
                Picasso.with(context).load(sku.getImage()).fit().into(holder.ivPic);
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.tvGoodName.setText(sku.getTitle());
            holder.tvPrice.setText(sku.getPrice());
            holder.tvSkuDesc.setText(sku.getSkuDesc());
            holder.tvCount.setText("x"+sku.getAmount()+"");
            // A deposit of 100 and 7 days show as 押金:100  天数:7天.
            holder.tvDayCount.setText("押金:"+sku.getDeposit()+"  天数:"+sku.getDays()+"天");
        }else if(viewType==VIEW_TYPE_POINT_CARD){ //积分优惠券
            Log.i("RentOrderConfirm","-----VIEW_TYPE_POINT_CARD");
            PointCardViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_rent_order_confirm_point_card, parent, false);
                holder = new PointCardViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PointCardViewHolder) convertView.getTag();
            }

            // This row's item is the whole bean, the last entry of datas.
            final RentOrderConfirmBean bean = (RentOrderConfirmBean) getItem(position);
            //方便第一次进页面的赋值显示
            if(isFirstTimeShow){
                isFirstTimeShow=false;
                isScoreOpen=bean.isCanUsePoint();
                isScoreKeepOpen=bean.isCanUseTimelessPoint();
            }

            // In integer form the counts come from the bean's numeric getters and the keyboard is
            // digits only. Otherwise the preformatted strings in pointShow are shown, and the
            // keyboard also allows a decimal point.
            if(bean.getPointShow().isPointAmountIsInt()){ //如果积分是整数形式,设置为数字键盘
                holder.tvScoreRemain.setText(String.valueOf(bean.getPointAmountBalance()));//剩余积分
                holder.tvScoreAble.setText(String.valueOf(bean.getPointAmountMax()));//可抵扣积分
                holder.etScore.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else{ //设置数字和小数点键盘
                holder.tvScoreRemain.setText(bean.getPointShow().getPointAmountBalance());//剩余积分
                holder.tvScoreAble.setText(bean.getPointShow().getPointAmountMax());//可抵扣积分
                holder.etScore.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            }
            holder.tvScoreName.setText(bean.getPointShow().getPointAmountBalanceName());//剩余积分名
            holder.tvScoreAbleName.setText(bean.getPointShow().getPointAmountMaxName());//最大可抵扣积分名
            holder.tvScoreUseName.setText(bean.getPointShow().getPointAmountMaxInputName());//输入框标题
            holder.etScore.setHint(bean.getPointShow().getPointAmountMaxInputTipsName()); //默认输入提示

            // The image switch and the SwitchCompat share one enabled flag. The image switch is
            // hidden when the holder is built, so the SwitchCompat is the toggle the user sees.
            holder.switchScore.setEnabled(bean.isCanUsePoint());//是否允许积分按钮可点击
            holder.scScore.setEnabled(bean.isCanUsePoint());

            // Hides only the points block; the switch state and typed text stay in the adapter
            // fields.
            if(bean.getPointShow().isShowPoint()){
                holder.llScore.setVisibility(View.VISIBLE);
            }else{
                holder.llScore.setVisibility(View.GONE);
            }

            // Restores the adapter's state, not the bean's. On a recycled holder the watcher from
            // the previous bind is still attached at this point. These setText calls therefore
            // reach its onTextChanged and report to the listener: the saved text when open, an
            // empty string when closed, which also sets point to empty.
            if(isScoreOpen){ //如果打开了Switch按钮
                holder.llEditScore.setVisibility(View.VISIBLE);
                holder.etScore.setText(point);
                holder.scScore.setChecked(true);
                holder.switchScore.setImageResource(R.drawable.ic_score_open);
            }else { //如果没有打开Switch按钮
               holder.llEditScore.setVisibility(View.GONE);
               holder.etScore.setText("");
               holder.scScore.setChecked(false);
               holder.switchScore.setImageResource(R.drawable.ic_score_close);
            }

            /**
             *
             * 下面的监听均为积分的设置,包括开关,输入框和触摸监听
             *
             */
            //设置Switch图片的点击监听
            holder.switchScore.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Closing clears the field, and through the attached watcher that reports an
                    // empty string and empties point. Opening only reveals the now empty field.
                    if(isScoreOpen){ //关闭
                        isScoreOpen=false;
                        holder.llEditScore.setVisibility(View.GONE);
                        holder.etScore.setText("");
                        holder.switchScore.setImageResource(R.drawable.ic_score_close);
                    }else{ //开启
                        isScoreOpen=true;
                        holder.llEditScore.setVisibility(View.VISIBLE);
                        holder.switchScore.setImageResource(R.drawable.ic_score_open);
                    }
                }
            });
            //设置Switch组件的点击监听
            holder.scScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as the image switch, but it keeps the SwitchCompat's checked
                    // state in step with isScoreOpen instead of swapping an image.
                    if(isScoreOpen){ //如果已经开启了积分判定
                        isScoreOpen=false;
                        holder.llEditScore.setVisibility(View.GONE);
                        holder.etScore.setText("");
                        holder.scScore.setChecked(false);
                    }else{
                        isScoreOpen=true;
                        holder.llEditScore.setVisibility(View.VISIBLE);
                        holder.scScore.setChecked(true);
                    }
                }
            });

            //设置触摸监听的处理事件
            holder.etScore.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Records which field the user entered when the finger lifts. Returning false
                    // lets the EditText still handle the touch, placing the cursor and opening the
                    // keyboard.
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        scoreIndex=position;
                        scoreKeepIndex=-1;
                    }
                    return false;
                }
            });
            // Refreshing the list rebinds this row. Focus is dropped first and then given back
            // only to the field last touched, so typing is not interrupted.
            holder.etScore.clearFocus();
            if(scoreIndex!=-1&&scoreIndex==position){
                holder.etScore.requestFocus();
            }

            //监听输入框中内容有变化时的操作
            holder.etScore.removeTextChangedListener(holder.scoreWatcher);
            // The holder keeps its watcher so the previous bind's watcher can be removed first.
            // Without that, each rebind of a recycled view would add another, and one keystroke
            // would notify the listener several times.
            holder.scoreWatcher = new TextWatcher() { //为输入框添加监听事件
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stores and reports the raw text on every change without parsing, including
                    // an empty or partial value such as 12. from the decimal keyboard.
                    point=String.valueOf(s);
                    listener.onEditPointChanged(point);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            holder.etScore.addTextChangedListener(holder.scoreWatcher);

            /**
             *
             * 下面为不过期积分的设置,包括显示,开关,输入框和触摸监听
             *
             */
            if(bean.getPointShow().isTimelessPointIsInt()){ //如果积分不过期是整数形式,设置为数字键盘
                holder.tvScoreKeep.setText(String.valueOf(bean.getTimelessPoint()));//不过期积分
                holder.tvScoreAbleKeep.setText(String.valueOf(bean.getTimelessPointAmountMax()));//最大可用不过期积分
                holder.etScoreKeep.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else{ //设置数字和小数点键盘
                holder.tvScoreKeep.setText(bean.getPointShow().getTimelessPoint());//不过期积分
                holder.tvScoreAbleKeep.setText(bean.getPointShow().getTimelessPointAmountMax());//最大可用不过期积分
                holder.etScoreKeep.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            }
            holder.tvScoreNameKeep.setText(bean.getPointShow().getTimelessPointName());//不过期积分名
            holder.tvScoreAbleNameKeep.setText(bean.getPointShow().getTimelessPointAmountMaxName());//最大可用不过期积分名
            holder.tvScoreUseNameKeep.setText(bean.getPointShow().getTimelessPointInputName());//不过期输入框标题
            holder.etScoreKeep.setHint(bean.getPointShow().getTimelessPointInputTips());//默认不过期输入提示

            // Enabled from the bean's timeless flag, independent of the ordinary points switches.
            holder.switchScoreKeep.setEnabled(bean.isCanUseTimelessPoint()); //是否允许不过期积分按钮可点击
            holder.scScoreKeep.setEnabled(bean.isCanUseTimelessPoint());

            if(bean.getPointShow().isShowTimelessPoint()){ //是否显示不过期积分
                holder.llScoreKeep.setVisibility(View.VISIBLE);
            }else{
                holder.llScoreKeep.setVisibility(View.GONE);
            }

            // Restored from the adapter's own keep state. As with the points field, an attached
            // watcher from the previous bind reports these setText calls, and the empty string
            // when closed clears pointKeep.
            if(isScoreKeepOpen){
                holder.llEditScoreKeep.setVisibility(View.VISIBLE);
                holder.etScoreKeep.setText(pointKeep);
                holder.scScoreKeep.setChecked(true);
                holder.switchScoreKeep.setImageResource(R.drawable.ic_score_open);
            }else{
                holder.llEditScoreKeep.setVisibility(View.GONE);
                holder.etScoreKeep.setText("");
                holder.scScoreKeep.setChecked(false);
                holder.switchScoreKeep.setImageResource(R.drawable.ic_score_close);
            }

            //设置Switch图片的点击监听
            holder.switchScoreKeep.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Closing clears the keep field, which through its watcher reports an empty
                    // string. Opening only reveals the field.
                    if(isScoreKeepOpen){ //关闭
                        isScoreKeepOpen=false;
                        holder.llEditScoreKeep.setVisibility(View.GONE);
                        holder.etScoreKeep.setText("");
                        holder.switchScoreKeep.setImageResource(R.drawable.ic_score_close);
                    }else{ //开启
                        isScoreKeepOpen=true;
                        holder.llEditScoreKeep.setVisibility(View.VISIBLE);
                        holder.switchScoreKeep.setImageResource(R.drawable.ic_score_open);
                    }
                }
            });

            //设置Switch组件的点击监听
            holder.scScoreKeep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the SwitchCompat's checked state in step with isScoreKeepOpen; it does
                    // not touch the image switch.
                    if(isScoreKeepOpen){ //关闭
                        isScoreKeepOpen=false;
                        holder.llEditScoreKeep.setVisibility(View.GONE);
                        holder.etScoreKeep.setText("");
                        holder.scScoreKeep.setChecked(false);
                    }else {  //开启

                        isScoreKeepOpen=true;
                        holder.llEditScoreKeep.setVisibility(View.VISIBLE);

                        holder.scScoreKeep.setChecked(true);
                    }
                }
            });

            holder.etScoreKeep.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Same focus bookkeeping as the points field; touching one field forgets the
                    // other, so only the field last touched regains focus.
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        scoreKeepIndex=position;
                        scoreIndex=-1;
                    }
                    return false;
                }
            });
            // Focus goes back only to the keep field when it was the one last touched in this row.
            holder.etScoreKeep.clearFocus();
            if(scoreKeepIndex!=-1&&scoreKeepIndex==position){
                holder.etScoreKeep.requestFocus();
            }
            // Swapped the same way as scoreWatcher, so watchers do not pile up on a recycled view.
            holder.etScoreKeep.removeTextChangedListener(holder.scoreKeepWatcher);
            holder.scoreKeepWatcher = new TextWatcher() { //为输入框添加监听事件
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reports through its own callback, so the host can tell the two point kinds
                    // apart.
                    pointKeep=String.valueOf(s);
                    listener.onEditPointKeepChanged(pointKeep);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            holder.etScoreKeep.addTextChangedListener(holder.scoreKeepWatcher);

            /**
             *
             * 下面的设置为优惠券的标题设置和点击监听
             *
             */
            holder.llCard.setVisibility(View.GONE);
            // The coupon row is set to GONE on every bind, yet its text and click handling are
            // still prepared here. A hint shows only while the text is empty, so a set card name
            // hides it.
            try{
                if(!TextUtils.isEmpty(bean.getCardName())){
                    holder.tvCard.setText(bean.getCardName());
                }else{
                    holder.tvCard.setHint("未选择优惠券");
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // The click listener is attached only when platform coupons exist. Otherwise the hint
            // changes to say none are available, which replaces the not-selected hint when no card
            // name was set.
            if(bean.getPlatformCoupons()!=null&&bean.getPlatformCoupons().size()>0){  //当有可以用的优惠券的时候
                holder.llCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onSelectCard();
                    }
                });
            }else{
                holder.tvCard.setHint("无可用优惠券");
            }
        }
        // Returns the reused or newly inflated view with the row's data bound.
        return convertView;
    }

    /**
     * Host callbacks: the address row was tapped, the coupon row was tapped, and the raw text of
     * either point field after each change.
     */
    public interface OnOpenConsigneeListListener {
        void onOpenConsigneeList();


        void onSelectCard();

        void onEditPointChanged(String point);

        void onEditPointKeepChanged(String pointKeep);
    }

    /**
     * Holds the switcher whose two children are the empty and filled address states.
     */
    private static class ConsigneeViewHolder {
        private ViewSwitcher vs;
        private TextView tvName;
        private TextView tvAddress;

        public ConsigneeViewHolder(View view) {
            vs = (ViewSwitcher) view.findViewById(R.id.vs);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
        }
    }

    private static class ShopViewHolder {
        private RoundedImageView rivShopLogo;
        private TextView tvShopName;

        public ShopViewHolder(View view) {
            rivShopLogo = (RoundedImageView) view.findViewById(R.id.iv_shop_logo);
            tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
        }
    }

    private static class SkuViewHolder {
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvSkuDesc;
        private TextView tvPrice;
        private TextView tvCount;

        public SkuViewHolder(View view) {
            ivPic = (ImageView) view.findViewById(R.id.iv_pic);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSkuDesc = (TextView) view.findViewById(R.id.tv_sku_desc);
            tvPrice = (TextView) view.findViewById(R.id.tv_price);
            tvCount = (TextView) view.findViewById(R.id.tv_count);
        }
    }

    private static class TotalPriceViewHolder {
        private TextView tvShippingFee;
        private TextView tvTotalPrice;

        public TotalPriceViewHolder(View view) {
            tvShippingFee = (TextView) view.findViewById(R.id.tv_shipping_fee);
            tvTotalPrice = (TextView) view.findViewById(R.id.tv_total_price);
        }
    }

    /**
     * Like SkuViewHolder, plus a line for deposit and rental days.
     */
    private static class RentSkuViewHolder{ //租赁Sku的视图Holder
        ImageView ivPic;
        TextView tvGoodName;
        TextView tvPrice;
        TextView tvSkuDesc;
        TextView tvCount;
        TextView tvDayCount;

        public RentSkuViewHolder(View itemView) {
            ivPic=(ImageView) itemView.findViewById(R.id.iv_pic);
            tvGoodName=(TextView) itemView.findViewById(R.id.tv_goods_name);
            tvPrice=(TextView) itemView.findViewById(R.id.tv_price);
            tvSkuDesc=(TextView) itemView.findViewById(R.id.tv_sku_desc);
            tvCount=(TextView) itemView.findViewById(R.id.tv_count);
            tvDayCount=(TextView) itemView.findViewById(R.id.tv_day_count);
        }
    }

    /**
     * Caches every view of the points and coupon row and the two text watchers last attached, so
     * getView can detach them before attaching new ones.
     */
    private static class PointCardViewHolder{ //积分和优惠券的整体视图Holder
        private LinearLayout llScore;
        private TextView tvScoreRemain;
        private ImageView switchScore;
        private SwitchCompat scScore;
        private TextView tvScoreName;
        private LinearLayout llEditScore;
        private TextView tvScoreAble;
        private EditText etScore;
        private TextView tvScoreAbleName;
        private TextView tvScoreUseName;
        private LinearLayout llScoreKeep;
        private TextView tvScoreKeep;
        private ImageView switchScoreKeep;
        private SwitchCompat scScoreKeep;
        private TextView tvScoreNameKeep;
        private LinearLayout llEditScoreKeep;
        private TextView tvScoreAbleKeep;
        private EditText etScoreKeep;
        private TextView tvScoreAbleNameKeep;
        private TextView tvScoreUseNameKeep;
        private LinearLayout llCard;
        private TextView tvCard;
        private TextWatcher scoreWatcher;
        private TextWatcher scoreKeepWatcher;
        public PointCardViewHolder(View view){
            llScore=(LinearLayout) view .findViewById(R.id.ll_score);
            tvScoreRemain=(TextView) view .findViewById(R.id.tv_score_remain);
            switchScore=(ImageView) view .findViewById(R.id.switch_score);
            // The image switches are hidden as soon as the holder is built, which leaves the
            // SwitchCompat as the visible toggle; getView still updates the image too.
            switchScore.setVisibility(View.GONE);
            scScore=(SwitchCompat) view .findViewById(R.id.sw_score);
            tvScoreName=(TextView) view .findViewById(R.id.tv_score_name);
            llEditScore=(LinearLayout) view .findViewById(R.id.ll_et_score);
            // Edit areas start hidden; getView shows them when the matching switch state is open.
            llEditScore.setVisibility(View.GONE);
            tvScoreAble=(TextView) view .findViewById(R.id.tv_score_able);
            etScore=(EditText) view .findViewById(R.id.et_score);
            tvScoreAbleName=(TextView) view .findViewById(R.id.tv_score_able_name);
            tvScoreUseName=(TextView) view .findViewById(R.id.tv_score_use_name);

            llScoreKeep=(LinearLayout) view .findViewById(R.id.ll_score_keep);
            tvScoreKeep=(TextView) view .findViewById(R.id.tv_score_keep);
            switchScoreKeep=(ImageView) view .findViewById(R.id.switch_score_keep);
            switchScoreKeep.setVisibility(View.GONE);
            scScoreKeep=(SwitchCompat) view .findViewById(R.id.sw_score_keep);
            tvScoreNameKeep=(TextView) view .findViewById(R.id.tv_score_name_keep);
            llEditScoreKeep=(LinearLayout) view .findViewById(R.id.ll_et_score_keep);
            llEditScoreKeep.setVisibility(View.GONE);
            tvScoreAbleKeep=(TextView) view .findViewById(R.id.tv_score_able_keep);
            etScoreKeep=(EditText) view.findViewById(R.id.et_score_keep);
            tvScoreAbleNameKeep=(TextView) view.findViewById(R.id.tv_score_able_name_keep);
            tvScoreUseNameKeep=(TextView) view.findViewById(R.id.tv_score_use_name_keep);

            llCard=(LinearLayout) view .findViewById(R.id.ll_card);
            tvCard=(TextView) view .findViewById(R.id.tv_card_way);
        }
    }
}
