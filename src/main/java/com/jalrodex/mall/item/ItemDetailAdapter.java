/*
 * Flattens one ItemBean into a single list of rows of different kinds and renders each kind with
 * its own holder. setData appends, in order, the item info, the comment summary and its comments
 * when present, the shop info and every detail block. It also computes the header image size from
 * the screen width and the cover aspect ratio. getItemViewType maps each entry's class to a view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry back
 * and passes it to that holder. Taps on the shop logo, the comment summary and the comment photos
 * open other screens through UriDispatcher or an Intent.
 */
package com.jalrodex.mall.item;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.common.route.UriDispatcher;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.common.widget.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class ItemDetailAdapter extends RecyclerView.Adapter {
    /**
     * Row kinds; the same numbers must agree across getItemViewType, onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_COMMENT_INFO = 1;
    private static final int VIEW_TYPE_COMMENT_ITEM = 2;
    private static final int VIEW_TYPE_SHOP_INFO = 3;
    private static final int VIEW_TYPE_IMAGE = 4;
    private static final int VIEW_TYPE_TEXT = 5;
    private Context context;
    /**
     * Mixed bean objects in display order; each entry's class decides its row kind.
     */
    private List<Object> datas;
    private ItemBean.ItemInfoBean itemInfo;
    /**
     * Size for each header cover page, passed to container.addView; vpLp gives the pager itself
     * the same size.
     */
    private ViewGroup.LayoutParams lp;
    private int screenWidth;
    private LinearLayout.LayoutParams vpLp;

    /**
     * Starts with an empty list, so getItemCount returns 0 until setData runs.
     */
    public ItemDetailAdapter(Context context) {
        this.context = context;
        // Width in pixels, read once at construction; all the image sizing below derives from it.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        datas = new ArrayList<>();
    }

    /**
     * Appends entries in order. For example, 2 comments and 3 detail blocks give 1 + 1 + 2 + 1 + 3
     * = 8 rows; without comment info, the comments are skipped too. The caller must call
     * notifyDataSetChanged afterwards, as ItemDetailActivity does.
     */
    public void setData(ItemBean detail) {
        itemInfo = detail.getItemInfo();
        datas.add(detail.getItemInfo());
        if (detail.getCommentInfo() != null) {
            datas.add(detail.getCommentInfo());
            if (detail.getCommentInfo().getComments() != null) {
                datas.addAll(detail.getCommentInfo().getComments());
            }
        }
        datas.add(detail.getShopInfo());
        datas.addAll(detail.getItemInfo().getDetailContent());
        // Header height is the screen width divided by the cover aspect ratio, floored: 1080 px at
        // ratio 1.5 gives 720 px.
        lp = new ViewGroup.LayoutParams(screenWidth, (int) Math.floor(screenWidth / itemInfo.getCoverImage().getAr()));
        vpLp = new LinearLayout.LayoutParams(screenWidth, (int) Math.floor(screenWidth / itemInfo.getCoverImage().getAr()));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries are matched in this order. A DetailContentBean maps to an image row only when its
        // type string is exactly "image"; any other block is a text row.
        Object item = datas.get(position);
        int viewType;
        if (item instanceof ItemBean.ItemInfoBean) {
            viewType = VIEW_TYPE_HEADER;
        } else if (item instanceof ItemBean.CommentInfoBean) {
            viewType = VIEW_TYPE_COMMENT_INFO;
        } else if (item instanceof ItemBean.CommentInfoBean.CommentBean) {
            viewType = VIEW_TYPE_COMMENT_ITEM;
        } else if (item instanceof ItemBean.ShopInfoBean) {
            viewType = VIEW_TYPE_SHOP_INFO;
        } else if (item instanceof ItemBean.ItemInfoBean.DetailContentBean) {
            ItemBean.ItemInfoBean.DetailContentBean content = (ItemBean.ItemInfoBean.DetailContentBean) item;
            // Comparing against the literal first keeps a null type from throwing; a null type
            // falls through to the text row.
            if ("image".equals(content.getType())) {
                viewType = VIEW_TYPE_IMAGE;
            } else if ("text".equals(content.getType())) {
                viewType = VIEW_TYPE_TEXT;
            } else {
                viewType = VIEW_TYPE_TEXT;
            }
        } else {
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // Each layout is inflated with the parent for its layout params but not attached,
                // because RecyclerView attaches holders itself.
                holder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.mi_item_detail_top, parent, false));
                break;
            case VIEW_TYPE_COMMENT_INFO:
                holder = new CommentInfoHolder(LayoutInflater.from(context).inflate(R.layout.mi_item_detail_comment_info, parent, false));
                break;
            case VIEW_TYPE_COMMENT_ITEM:
                holder = new CommentItemHolder(LayoutInflater.from(context).inflate(R.layout.mi_item_detail_comment_item, parent, false));
                break;
            case VIEW_TYPE_SHOP_INFO:
                holder = new ShopInfoHolder(LayoutInflater.from(context).inflate(R.layout.mi_item_detail_shop_info, parent, false));
                break;
            case VIEW_TYPE_IMAGE:
                holder = new ImageHolder(LayoutInflater.from(context).inflate(R.layout.mi_item_detail_image, parent, false));
                break;
            case VIEW_TYPE_TEXT:
                holder = new TextHolder(LayoutInflater.from(context).inflate(R.layout.mi_item_detail_text, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position so that each cast below matches the holder
        // onCreateViewHolder built for the same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                ((HeaderHolder) holder).onBindViewHolder((ItemBean.ItemInfoBean) datas.get(position));
                break;
            case VIEW_TYPE_COMMENT_INFO:
                ((CommentInfoHolder) holder).onBindViewHolder((ItemBean.CommentInfoBean) datas.get(position));
                break;
            case VIEW_TYPE_COMMENT_ITEM:
                ((CommentItemHolder) holder).onBindViewHolder((ItemBean.CommentInfoBean.CommentBean) datas.get(position));
                break;
            case VIEW_TYPE_SHOP_INFO:
                ((ShopInfoHolder) holder).onBindViewHolder((ItemBean.ShopInfoBean) datas.get(position));
                break;
            case VIEW_TYPE_IMAGE:
                ((ImageHolder) holder).onBindViewHolder((ItemBean.ItemInfoBean.DetailContentBean) datas.get(position));
                break;
            case VIEW_TYPE_TEXT:
                ((TextHolder) holder).onBindViewHolder((ItemBean.ItemInfoBean.DetailContentBean) datas.get(position));
                break;
        }
    }

    private class TextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
            // The root view of the inflated text layout is itself the TextView.
            textView = (TextView) itemView;
        }

        public void onBindViewHolder(ItemBean.ItemInfoBean.DetailContentBean bean) {
            // Only the block's text string is shown.
            textView.setText(bean.getText());
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        WebImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (WebImageView) itemView.findViewById(R.id.imageView);
        }

        public void onBindViewHolder(ItemBean.ItemInfoBean.DetailContentBean bean) {
            imageView.setImageUrl(bean.getImage());
            // Image rows are inset by 12 dp on each side and keep the block's aspect ratio. If
            // dp2px(12) is 36 on a 1080 px screen, then w = 1008, and a ratio of 1.5 gives h =
            // 672.
            int margin = ScreenUtils.dp2px(12);
            int w = screenWidth - margin * 2;
            int h = (int) Math.floor(w / bean.getAr());
            imageView.setAspectRatio(w, h);
        }
    }

    private class ShopInfoHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvName;
        TextView tvSaleAndFav;
        TextView tvDescScore;
        TextView tvDescScoreDesc;
        TextView tvPriceScore;
        TextView tvPriceScoreDesc;
        TextView tvQualityScore;
        TextView tvQualityScoreDesc;

        public ShopInfoHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvSaleAndFav = (TextView) itemView.findViewById(R.id.tv_sales_and_fav_count);
            tvDescScore = (TextView) itemView.findViewById(R.id.tv_desc_score);
            tvDescScoreDesc = (TextView) itemView.findViewById(R.id.tv_desc_score_desc);
            tvPriceScore = (TextView) itemView.findViewById(R.id.tv_price_score);
            tvPriceScoreDesc = (TextView) itemView.findViewById(R.id.tv_price_score_desc);
            tvQualityScore = (TextView) itemView.findViewById(R.id.tv_quality_score);
            tvQualityScoreDesc = (TextView) itemView.findViewById(R.id.tv_quality_score_desc);
        }

        public void onBindViewHolder(final ItemBean.ShopInfoBean bean) {
            // Picasso loads the logo and fits it to the view's size.
            Picasso.with(context).load(bean.getLogo()).fit().into(ivLogo);
            tvName.setText(bean.getShopName());
            tvSaleAndFav.setText(String.format("总销量：%s  收藏数：%s", bean.getSales(), bean.getFavCount()));
            // Each of the three shop scores shows a value from getV and a description from getD of
            // its dsr entry.
            tvDescScore.setText(bean.getDsr().getMs().getV());
            tvDescScoreDesc.setText(bean.getDsr().getMs().getD());
            tvPriceScore.setText(bean.getDsr().getJg().getV());
            tvPriceScoreDesc.setText(bean.getDsr().getJg().getD());
            tvQualityScore.setText(bean.getDsr().getZl().getV());
            tvQualityScoreDesc.setText(bean.getDsr().getZl().getD());
            // The listener is replaced on each bind, so it always opens the link of the shop
            // currently bound. Any exception thrown while dispatching is caught and dropped.
            ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        UriDispatcher.getInstance().dispatch(context, bean.getLink());
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private class CommentItemHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTimeAndSku;
        FlowLayout flImages;

        public CommentItemHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTimeAndSku = (TextView) itemView.findViewById(R.id.tv_time_and_desc);
            flImages = (FlowLayout) itemView.findViewById(R.id.fl_images);
        }

        public void onBindViewHolder(final ItemBean.CommentInfoBean.CommentBean bean) {
            // The avatar, name, content, and the time and SKU text joined by two spaces come
            // straight from the bean.
            Picasso.with(context).load(bean.getAvatar()).fit().into(ivAvatar);
            tvName.setText(bean.getName());
            tvContent.setText(bean.getContent());
            tvTimeAndSku.setText(String.format("%s  %s", bean.getTime(), bean.getSkuDesc()));
            // Clearing first matters because holders are recycled; without it, a reused row would
            // keep the previous comment's photos and append the new ones.
            flImages.removeAllViews();
            if (bean.getImages() != null) {
                for (int i = 0; i < bean.getImages().size(); i++) {
                    final String imageUrl = bean.getImages().get(i);
                    ImageView imageView = new ImageView(context);
                    // Three square thumbnails fit per row: the width minus two 12 dp insets and
                    // two 5 dp gaps, divided by 3. With dp2px giving 36 and 15 on a 1080 px
                    // screen, (1080 - 72 - 30) / 3 = 326 px.
                    int w = (context.getResources().getDisplayMetrics().widthPixels
                            - ScreenUtils.dp2px(12) * 2 - ScreenUtils.dp2px(5) * 2) / 3;
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(w, w);
                    int margin = ScreenUtils.dp2px(5);
                    lp.topMargin = margin;
                    // Only the first and second image of each row of three get a right gap
                    // (indices 0 and 1, but not 2), so three widths plus two gaps fill the row
                    // exactly.
                    if ((i + 1) % 3 != 0) {
                        lp.rightMargin = margin;
                    }
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Picasso.with(context).load(imageUrl).fit().into(imageView);
                    flImages.addView(imageView);
                    // A final copy of the loop index is needed for the anonymous listener to
                    // capture.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BrowserImageActivity.class);
                            // The viewer receives the whole photo list plus the tapped index, so
                            // it can open at that photo.
                            intent.putExtra("filePath", bean.getImages());
                            intent.putExtra("position", index);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    private class CommentInfoHolder extends RecyclerView.ViewHolder {
        TextView tvCount;

        public CommentInfoHolder(View itemView) {
            super(itemView);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
        }

        public void onBindViewHolder(final ItemBean.CommentInfoBean bean) {
            tvCount.setText(String.format("累计评价 %s", bean.getCmtCount()));
            // Tapping anywhere on the summary row dispatches the comment-info link.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriDispatcher.getInstance().dispatch(context, bean.getLink());
                }
            });
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        TextView tvName;
        TextView tvDesc;
        TextView tvPrice;
        TextView tvDiscountInfo;
        TextView tvSales;

        public HeaderHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.view_pager);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvDiscountInfo = (TextView) itemView.findViewById(R.id.tv_discount_info);
            tvSales = (TextView) itemView.findViewById(R.id.tv_sales);
        }

        public void onBindViewHolder(final ItemBean.ItemInfoBean bean) {
            // The pager adapter and all the header text are set only on the first bind of this
            // holder. Later binds leave them unchanged, and the anonymous adapter keeps the bean
            // captured at that first bind.
            if (pager.getAdapter() == null) {
                pager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // The page count is the number of cover image URLs.
                        return bean.getCoverImage().getSrc().size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Each page is a new ImageView added with the shared header size lp and
                        // returned as the page key, which isViewFromObject compares by identity.
                        container.addView(imageView, lp);
                        // Picasso loads the cover URL for this position, fitted to the page size.
                        Picasso.with(context).load(bean.getCoverImage().getSrc().get(position)).fit().into(imageView);
                        return imageView;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // child index in the container does not match the page position
                        container.removeView((View) object);
                    }
                });
                pager.setLayoutParams(vpLp);
                // Keeps up to 10 pages on each side of the current one alive, so swiping back and
                // forth between covers does not rebuild their ImageViews.
                pager.setOffscreenPageLimit(10);
                // The title, description, price, discount and sales strings are set as given.
                tvName.setText(bean.getTitle());
                tvDesc.setText(bean.getDesc());
                tvPrice.setText(bean.getPrice());
                tvDiscountInfo.setText(bean.getDiscountInfo());
                tvSales.setText(bean.getSales());
            }
        }
    }
}
