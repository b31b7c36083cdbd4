/*
 * Builds a review form for one order as a RecyclerView list: a shop header, one editable card per
 * SKU, then a submit button. setDatas flattens a CommentReadyBean into that order in datas, and
 * getItemViewType picks the holder purely from the runtime class of each entry. Each ItemHolder
 * writes its ratings, comment text and chosen local image paths straight back into its
 * SkuInfosBean, so those beans are the form's state. On submit, getCommentContent copies the beans
 * into PushCommentBean objects and hands them, with the order id, to the activity's
 * PushCommentPresenter.
 */
package com.jalrodex.mall.comment;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.common.util.XMToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class PushCommentAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_SHOP = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_PUSH_BUTTON = 2;
    private PushCommentActivity context;
    /**
     * Mixed list where the class of each entry decides the row type; the card layout assumes index
     * 0 is the shop header and index 1 the first SKU.
     */
    private List<Object> datas;
    private String orderId;

    public PushCommentAdapter(PushCommentActivity context, String orderId) {
        this.context = context;
        this.orderId = orderId;
        datas = new ArrayList<>();
    }

    /**
     * 设置数据
     */
    public void setDatas(CommentReadyBean bean) {

        // Appends rather than replaces, and does not notify the adapter; the resulting order is
        // header, one entry per SKU in the bean's order, then the button placeholder.
        datas.add(bean);

        for (CommentReadyBean.SkuInfosBean skuInfosBean : bean.getSkuInfos()) {

            datas.add(skuInfosBean);
        }
        // The placeholder carries no data; it only gives the button row a class of its own for
        // getItemViewType.
        datas.add(new EmptyBeanForButton());
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is chosen by instanceof on the entry, so a new kind of row needs a class
        // check here plus a case in both onCreateViewHolder and onBindViewHolder.
        Object object = datas.get(position);
        if (object instanceof CommentReadyBean) {
            return VIEW_TYPE_SHOP;
        } else if (object instanceof CommentReadyBean.SkuInfosBean) {
            return VIEW_TYPE_ITEM;
        } else if (object instanceof EmptyBeanForButton) {
            return VIEW_TYPE_PUSH_BUTTON;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SHOP:
                holder = new ShopHolder(LayoutInflater.from(context).inflate(R.layout.mc_push_comment_shop, parent, false));
                break;
            case VIEW_TYPE_ITEM:
                holder = new ItemHolder(LayoutInflater.from(context).inflate(R.layout.mc_push_comment_item, parent, false));
                break;
            case VIEW_TYPE_PUSH_BUTTON:
                holder = new PushButtonHolder(LayoutInflater.from(context).inflate(R.layout.mc_push_comment_button, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputed from the data at this position so the casts below match the entry being
        // bound.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_SHOP:
                ((ShopHolder) holder).onBindViewHolder((CommentReadyBean) datas.get(position));
                break;
            case VIEW_TYPE_ITEM:
                ((ItemHolder) holder).onBindViewHolder((CommentReadyBean.SkuInfosBean) datas.get(position), position);
                break;

            case VIEW_TYPE_PUSH_BUTTON:
                ((PushButtonHolder) holder).onBindViewHolder();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Turns each SKU entry into a PushCommentBean in list order, skipping the header and button.
     * If any SKU reports isCommented() as false, the loop stops and a fresh empty list is
     * returned, so a partly filled form yields nothing; the submit button reads an empty list as
     * "not every item rated". An order with no SKUs also gives an empty list.
     */
    private List<PushCommentBean> getCommentContent() {
        List<PushCommentBean> list = new ArrayList<>();
        for (Object data : datas) {
            if (!(data instanceof CommentReadyBean.SkuInfosBean)) continue;
            CommentReadyBean.SkuInfosBean sku = (CommentReadyBean.SkuInfosBean) data;
            if (!sku.isCommented()) {
                list = new ArrayList<>();
                break;
            }

            PushCommentBean pushCommentBean = new PushCommentBean();
            pushCommentBean.skuId = sku.getSkuId();
            pushCommentBean.comment = sku.etString;
            // d, s and r receive the description, service and delivery ratings respectively.
            pushCommentBean.d = sku.ratingDesc;
            pushCommentBean.s = sku.ratingService;
            pushCommentBean.r = sku.ratingDelivery;
            // The local file paths are shared, not copied; the presenter uploads them and fills
            // imageUrl with the results.
            pushCommentBean.images = sku.localPaths;
            list.add(pushCommentBean);
        }

        return list;
    }

    private class ShopHolder extends RecyclerView.ViewHolder {

        ImageView ivLog;
        TextView tvName;

        public ShopHolder(View itemView) {
            super(itemView);
            ivLog = (ImageView) itemView.findViewById(R.id.iv_shop_log);
            tvName = (TextView) itemView.findViewById(R.id.tv_shop_name);
        }

        public void onBindViewHolder(CommentReadyBean bean) {
            Picasso.with(context).load(bean.getShopLogo()).fit().into(ivLog);
            tvName.setText(bean.getShopName());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        View vDivider;
        ImageView ivPic;
        TextView tvTitle;
        TextView tvOPrice;
        TextView tvPrice;
        TextView tvCount;
        TextView tvSkuDesc;

        RatingBar rbDesc;
        TextView tvRatingDesc;
        RatingBar rbService;
        TextView tvRatingService;
        RatingBar rbDelivery;
        TextView tvRatingDelivery;

        EditText etComment;
        TextWatcher watcher;

        FlowLayout flImage;
        ImageView ivSelectImage;
        TextView tvSelectImageTips;


        public ItemHolder(View itemView) {
            super(itemView);

            vDivider = itemView.findViewById(R.id.v_divider);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvOPrice = (TextView) itemView.findViewById(R.id.tv_oprice);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvSkuDesc = (TextView) itemView.findViewById(R.id.tv_sku_desc);
            rbDesc = (RatingBar) itemView.findViewById(R.id.rb_desc);
            tvRatingDesc = (TextView) itemView.findViewById(R.id.tv_star_desc);
            rbService = (RatingBar) itemView.findViewById(R.id.rb_service);
            tvRatingService = (TextView) itemView.findViewById(R.id.tv_star_service);
            rbDelivery = (RatingBar) itemView.findViewById(R.id.rb_delivery);
            tvRatingDelivery = (TextView) itemView.findViewById(R.id.tv_star_delivery);
            etComment = (EditText) itemView.findViewById(R.id.et_comment);

            flImage = (FlowLayout) itemView.findViewById(R.id.fl_image);
            ivSelectImage = (ImageView) itemView.findViewById(R.id.iv_select_image);
            tvSelectImageTips = (TextView) itemView.findViewById(R.id.tv_select_image_tips);

        }

        /**
         * Holders are reused for other SKUs, so every listener below is detached or replaced
         * before this bean's values are pushed into the views.
         */
        public void onBindViewHolder(final CommentReadyBean.SkuInfosBean bean, int position) {

            RecyclerView.LayoutParams itemViewLp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            LinearLayout.LayoutParams dividerLp = (LinearLayout.LayoutParams) vDivider.getLayoutParams();

            // Position 0 is the shop header, so position 1 is the first SKU: it sits flush under
            // the header with a divider inset 12dp on each side, while each later card gets a 16dp
            // gap above and a full-width divider.
            if (position > 1) {
                itemViewLp.topMargin = ScreenUtils.dp2px(16);
                dividerLp.leftMargin = 0;
                dividerLp.rightMargin = 0;
            } else {
                itemViewLp.topMargin = 0;
                dividerLp.leftMargin = ScreenUtils.dp2px(12);
                dividerLp.rightMargin = ScreenUtils.dp2px(12);
            }

            Picasso.with(context).load(bean.getImage()).fit().into(ivPic);
            tvTitle.setText(bean.getTitle());
            // Strike-through marks the original price shown beside the current one.
            tvOPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOPrice.setText(bean.getOPrice());
            tvPrice.setText(bean.getPrice());
            tvCount.setText(bean.getAmount());
            tvSkuDesc.setText(bean.getSkuDesc());
            // Clearing listeners first stops setRating from firing the previous bean's listener
            // and copying this bean's rating into a SKU the holder showed before.
            rbDesc.setOnRatingBarChangeListener(null);
            rbService.setOnRatingBarChangeListener(null);
            rbDelivery.setOnRatingBarChangeListener(null);
            rbDesc.setRating(bean.ratingDesc);
            rbService.setRating(bean.ratingService);
            rbDelivery.setRating(bean.ratingDelivery);
            tvRatingDesc.setText(String.format("%d分", bean.ratingDesc));
            tvRatingService.setText(String.format("%d分", bean.ratingService));
            tvRatingDelivery.setText(String.format("%d分", bean.ratingDelivery));

            rbDesc.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The bar's float rating is truncated, e.g. 3.5 becomes 3, so the bean and the
                    // "%d分" label hold whole numbers only.
                    bean.ratingDesc = (int) rating;
                    tvRatingDesc.setText(String.format("%d分", bean.ratingDesc));
                }
            });
            rbService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    bean.ratingService = (int) rating;
                    tvRatingService.setText(String.format("%d分", bean.ratingService));
                }
            });
            rbDelivery.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    bean.ratingDelivery = (int) rating;
                    tvRatingDelivery.setText(String.format("%d分", bean.ratingDelivery));
                }
            });


            // Thumbnails are rebuilt from bean.localPaths on every bind, one per path, in list
            // order.
            flImage.removeAllViews();
            for (String localPath : bean.localPaths) {
                View view = LayoutInflater.from(context).inflate(R.layout.mc_comment_item_image, flImage, false);
                ImageView itemImage = (ImageView) view.findViewById(R.id.iv_image);
                Picasso.with(context).load(new File(localPath)).fit().into(itemImage);
                final String currentPath = localPath;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a thumbnail drops its path from the bean and rebinds the whole
                        // list, so the thumbnail row, picker and tip are rebuilt from the shorter
                        // list.
                        bean.localPaths.remove(currentPath);
                        notifyDataSetChanged();
                    }
                });
                flImage.addView(view);
            }
            // The picker is appended after the thumbnails so it always sits last; a child count
            // above 1 therefore means at least one thumbnail, which hides the tip.
            flImage.addView(ivSelectImage);
            tvSelectImageTips.setVisibility(flImage.getChildCount() > 1 ? View.GONE : View.VISIBLE);
            ivSelectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Caps each SKU at 6 images: at 6 a toast is shown and the activity's picker
                    // is not opened; below that selectPicture receives this bean.
                    if (bean.localPaths.size() >= 6) {
                        XMToast.makeText("上传凭证最多6张", Toast.LENGTH_LONG).show();
                    } else {
                        context.selectPicture(bean);
                    }
                }
            });

            // The old watcher must go before setText, or it would write this bean's text into the
            // previously bound bean; the new watcher is kept in the field so the next bind can
            // remove it.
            etComment.removeTextChangedListener(watcher);
            etComment.setText(bean.etString);
            etComment.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stored trimmed, so leading and trailing spaces never reach the submitted
                    // comment even though the EditText still shows them.
                    bean.etString = s.toString().trim();
                }
            });
        }
    }

    private class PushButtonHolder extends RecyclerView.ViewHolder {
        TextView tvButton;

        public PushButtonHolder(View itemView) {
            super(itemView);
            tvButton = (TextView) itemView;
        }

        public void onBindViewHolder() {
            tvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation and submission both run at click time, reading whatever the beans
                    // hold at that moment.
                    List<PushCommentBean> list = getCommentContent();
                    if (list.isEmpty()) {
                        XMToast.makeText("必须为所有商品评分", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ((PushCommentPresenter) context.getPresenter()).pushComment(orderId, list);
                }
            });
        }
    }

    /**
     * Payload for one SKU's review; Gson serialises skuId, comment, d, s, r and imageUrl, while
     * the transient images field is skipped by both Gson and Java serialisation.
     */
    public class PushCommentBean implements Serializable {
        public String skuId;
        public String comment;
        public int d;
        public int s;
        public int r;
        public List<String> imageUrl = new ArrayList<>();

        /**
         * Local paths read only by the presenter's upload step; they never appear in the JSON.
         */
        public transient List<String> images;
    }

    private class EmptyBeanForButton {
    }
}
