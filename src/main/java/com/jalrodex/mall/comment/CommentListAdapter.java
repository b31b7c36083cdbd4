/*
 * Lays out a comment list whose first row is a rating summary and whose other rows are single
 * comments, all kept in one list of plain objects. setDatas rebuilds the list as the summary
 * followed by the first page of comments, and addAll appends further comments. Each row's type is
 * chosen from its element's class. Summary rows show four scores as text and star bars, and a
 * user's change on a bar is written back into the bean. Comment rows show avatar, text, time, SKU
 * description and a three-across grid of image thumbnails that open an image browser.
 */
package com.jalrodex.mall.comment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.common.util.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class CommentListAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_DSR = 0;
    private static final int VIEW_TYPE_COMMENT = 1;

    private Context context;
    /**
     * Mixed contents: after setDatas, index 0 holds the DsrBean and later indexes hold ListBean
     * comments; getItemViewType depends on these classes.
     */
    private List<Object> datas;

    public CommentListAdapter(Context context) {
        this.context = context;
        this.datas = new ArrayList<>();
    }

    public void setDatas(CommentListBean commentListBean) {
        // Clearing first keeps a single summary at index 0. Neither this method nor addAll
        // notifies the adapter, so callers call notifyDataSetChanged afterwards.
        datas.clear();
        datas.add(commentListBean.getDsr());
        datas.addAll(commentListBean.getComments().getList());
    }

    public void addAll(CommentListBean commentListBean) {
        datas.addAll(commentListBean.getComments().getList());
    }

    @Override
    public int getItemViewType(int position) {
        Object o = datas.get(position);
        // Chosen by class: a DsrBean gives VIEW_TYPE_DSR, a ListBean gives VIEW_TYPE_COMMENT, and
        // any other object falls back to the base class's type.
        return o instanceof CommentListBean.DsrBean
                ? VIEW_TYPE_DSR
                : o instanceof CommentListBean.CommentsBean.ListBean
                ? VIEW_TYPE_COMMENT
                : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_DSR:
                holder = new DsrHolder(LayoutInflater.from(context).inflate(R.layout.mc_item_comment_list_dsr, parent, false));
                break;
            case VIEW_TYPE_COMMENT:
                holder = new CommentItemHolder(LayoutInflater.from(context).inflate(R.layout.mc_item_comment_list_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the element at this position, so each cast below matches the
        // class that getItemViewType checked.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_DSR:
                ((DsrHolder) holder).onBindViewHolder((CommentListBean.DsrBean) datas.get(position));
                break;
            case VIEW_TYPE_COMMENT:
                ((CommentItemHolder) holder).onBindViewHolder(position, (CommentListBean.CommentsBean.ListBean) datas.get(position));
                break;
        }
    }

    /**
     * Holds four labelled scores, each made of a name text, a score text and a RatingBar.
     */
    private class DsrHolder extends RecyclerView.ViewHolder {
        TextView tvQbName;
        TextView tvQbScore;
        RatingBar rbQb;
        TextView tvMsName;
        TextView tvMsScore;
        RatingBar rbMs;
        TextView tvJgName;
        TextView tvJgScore;
        RatingBar rbJg;
        TextView tvZlName;
        TextView tvZlScore;
        RatingBar rbZl;

        public DsrHolder(View itemView) {
            super(itemView);
            tvQbName = (TextView) itemView.findViewById(R.id.tv_qb_name);
            tvQbScore = (TextView) itemView.findViewById(R.id.tv_qb_score);
            rbQb = (RatingBar) itemView.findViewById(R.id.rb_qb);
            tvMsName = (TextView) itemView.findViewById(R.id.tv_ms_name);
            tvMsScore = (TextView) itemView.findViewById(R.id.tv_ms_score);
            rbMs = (RatingBar) itemView.findViewById(R.id.rb_ms);
            tvJgName = (TextView) itemView.findViewById(R.id.tv_jg_name);
            tvJgScore = (TextView) itemView.findViewById(R.id.tv_jg_score);
            rbJg = (RatingBar) itemView.findViewById(R.id.rb_jg);
            tvZlName = (TextView) itemView.findViewById(R.id.tv_zl_name);
            tvZlScore = (TextView) itemView.findViewById(R.id.tv_zl_score);
            rbZl = (RatingBar) itemView.findViewById(R.id.rb_zl);
        }

        public void onBindViewHolder(final CommentListBean.DsrBean bean) {
            tvQbName.setText(bean.getQb().getTitle());
            tvQbScore.setText(bean.getQb().getV());
            // The score string v is parsed as a float for the bar; for example "4.5" gives four
            // and a half stars, and a non-numeric v throws NumberFormatException.
            rbQb.setRating(Float.parseFloat(bean.getQb().getV()));
            // The listener is replaced on every bind, so a recycled holder writes only to the bean
            // it currently shows. The fromUser check lets only touches change v, not calls to
            // setRating.
            rbQb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        // Only the bean's v changes; the score text beside the bar is not updated
                        // until the row is bound again.
                        bean.getQb().setV(String.valueOf(rating));
                    }
                }
            });
            tvMsName.setText(bean.getMs().getTitle());
            tvMsScore.setText(bean.getMs().getV());
            rbMs.setRating(Float.parseFloat(bean.getMs().getV()));
            rbMs.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        bean.getMs().setV(String.valueOf(rating));
                    }
                }
            });
            tvJgName.setText(bean.getJg().getTitle());
            tvJgScore.setText(bean.getJg().getV());
            rbJg.setRating(Float.parseFloat(bean.getJg().getV()));
            rbJg.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        bean.getJg().setV(String.valueOf(rating));
                    }
                }
            });
            tvZlName.setText(bean.getZl().getTitle());
            tvZlScore.setText(bean.getZl().getV());
            rbZl.setRating(Float.parseFloat(bean.getZl().getV()));
            rbZl.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if (fromUser) {
                        bean.getZl().setV(String.valueOf(rating));
                    }
                }
            });
        }
    }

    private class CommentItemHolder extends RecyclerView.ViewHolder {
        View vDivider;
        ImageView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTimeAndSku;
        FlowLayout flImages;

        public CommentItemHolder(View itemView) {
            super(itemView);
            vDivider = itemView.findViewById(R.id.v_divider);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTimeAndSku = (TextView) itemView.findViewById(R.id.tv_time_and_desc);
            flImages = (FlowLayout) itemView.findViewById(R.id.fl_images);
        }

        public void onBindViewHolder(int position, final CommentListBean.CommentsBean.ListBean bean) {
            Picasso.with(context).load(bean.getAvatar()).fit().into(ivAvatar);
            tvName.setText(bean.getName());
            tvContent.setText(bean.getContent());
            tvTimeAndSku.setText(String.format("%s  %s", bean.getTime(), bean.getSkuDesc()));
            // Holders are recycled, so thumbnails from a previous bind are removed before this
            // comment's are added.
            flImages.removeAllViews();

            // Position 1 is the first comment after the summary row, so its divider is hidden
            // while later comments show one.
            vDivider.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            if (bean.getImages() != null) {
                for (int i = 0; i < bean.getImages().size(); i++) {
                    final String imageUrl = bean.getImages().get(i);
                    final ImageView imageView = new ImageView(context);
                    // Three thumbnails fit across: the screen width, minus 12dp on each side and
                    // two 5dp gaps, divided by three. For example, if dp2px(12) is 36px and
                    // dp2px(5) is 15px on a 1080px-wide screen, (1080 − 72 − 30) / 3 = 326px
                    // square.
                    final int w = (context.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dp2px(12) * 2 - ScreenUtils.dp2px(5) * 2) / 3;
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(w, w);
                    final int margin = ScreenUtils.dp2px(5);
                    lp.topMargin = margin;
                    //右侧
                    if ((i + 1) % 3 != 0) {
                        lp.rightMargin = margin;
                    }
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Picasso.with(context).load(imageUrl).fit().into(imageView);
                    flImages.addView(imageView);
                    // A final copy of i for the click listener; the browser receives the whole
                    // image list plus this index.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BrowserImageActivity.class);
                            // Passes the bean's list as a Serializable extra, which works only if
                            // the list's runtime class implements Serializable.
                            intent.putExtra("filePath", (Serializable) bean.getImages());
                            intent.putExtra("position", index);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}
