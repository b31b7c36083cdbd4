/*
 * Builds the rows of a refund-history list: a progress bar, at most one status card chosen from
 * the refund status, then one row per refund record shown as a customer or seller entry. setDatas
 * flattens a RefundHistoryBean into a mixed list of objects. getItemViewType maps each object's
 * class to a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the object back and hands it to that holder. The holders share two things: the owning
 * activity, which receives button taps through its cancel, retry and detail methods, and the last
 * bean given to setDatas, which the failure card reads.
 */
package com.jalrodex.mall.order.refund.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.common.activity.BrowserImageActivity;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.mall.order.refund.R;
import com.jalrodex.mall.order.refund.activity.RefundHistoryActivity;
import com.jalrodex.mall.order.refund.bean.RefundHistoryBean;
import com.jalrodex.mall.order.refund.widget.RefundProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

@SuppressWarnings("unused")
public class RefundHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Status codes compared against RefundHistoryBean.getStatus(); they decide which status card
     * setDatas adds and how far the progress bar is filled.
     */
    private final static int REFUND_STATUS_APPLY = 1;
    private final static int REFUND_STATUS_CANCEL = 2;
    private final static int REFUND_STATUS_SUCCESS = 3;
    private final static int REFUND_STATUS_HANDLING = 4;
    private final static int REFUND_STATUS_END = 5;
    private final static int REFUND_STATUS_FAIL = 6;

    /**
     * View-type keys shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     * RecyclerView also pools recycled holders by these values, so each must stay unique and map
     * to one holder class.
     */
    private final static int VIEW_TYPE_PROGRESS = 0;
    private final static int VIEW_TYPE_STATUS_1 = 1;
    private final static int VIEW_TYPE_STATUS_2 = 2;
    private final static int VIEW_TYPE_STATUS_3 = 3;
    private final static int VIEW_TYPE_CUSTOMER = 4;
    private final static int VIEW_TYPE_SELLER = 5;


    /**
     * Mixed list of row objects. After setDatas, index 0 is always the ProgressBean, followed by
     * an optional status bean and then the refund records in the order the response gives them.
     */
    private List<Object> datas;

    /**
     * The owning activity serves as the inflater and Picasso context, and as the target of the
     * cancel, retry and detail actions.
     */
    private RefundHistoryActivity context;

    /**
     * Latest bean passed to setDatas; Status2Holder reads its status at bind time, so it must be
     * set before rows are bound.
     */
    private RefundHistoryBean response;

    /**
     * Receives the description view of each newly created Status1Holder.
     */
    private OnGetRefreshTimeView onGetRefreshTimeView;

    public RefundHistoryAdapter(RefundHistoryActivity context, OnGetRefreshTimeView onGetRefreshTimeView) {
        this.context = context;
        this.onGetRefreshTimeView = onGetRefreshTimeView;
        datas = new ArrayList<>();
    }

    /**
     * Rebuilds the row list from scratch. Example: status 6 with two refund records gives
     * progress, failure card, record, record (four rows); status 2 gives progress plus the records
     * only, since no branch below matches it. It only changes the list; the RecyclerView redraws
     * after a notify call on this adapter.
     */
    public void setDatas(RefundHistoryBean bean) {
        response = bean;
        datas.clear();
        datas.add(new ProgressBean(bean.getStatus()));
        if (bean.getStatus() == REFUND_STATUS_APPLY) {
            datas.add(new Status1Bean(bean.getExpireTime()));
        } else if (bean.getStatus() == REFUND_STATUS_FAIL) {
            // The failure card is added only when there is at least one record; with status 6 and
            // no records the list holds just the progress row.
            if (!bean.getRefundInfos().isEmpty()) {
                datas.add(new Status2Bean());
            }
        } else if (bean.getStatus() == REFUND_STATUS_SUCCESS || bean.getStatus() == REFUND_STATUS_HANDLING || bean.getStatus() == REFUND_STATUS_END) {
            datas.add(new Status3Bean());
        }
        datas.addAll(bean.getRefundInfos());
    }

    @Override
    public int getItemViewType(int position) {
        Object o = datas.get(position);
        // Starts at the status-1 type; every branch below overwrites it.
        int viewType = VIEW_TYPE_STATUS_1;
        if (o instanceof ProgressBean) {
            viewType = VIEW_TYPE_PROGRESS;
        } else if (o instanceof Status1Bean) {
            viewType = VIEW_TYPE_STATUS_1;
        } else if (o instanceof Status2Bean) {
            viewType = VIEW_TYPE_STATUS_2;
        } else if (o instanceof Status3Bean) {
            viewType = VIEW_TYPE_STATUS_3;
        } else if (o instanceof RefundHistoryBean.RefundInfosBean) {
            // Records are told apart by their type field rather than by class, since customer and
            // seller entries share one bean class.
            RefundHistoryBean.RefundInfosBean bean = (RefundHistoryBean.RefundInfosBean) o;
            if (bean.getType() == 1) {
                // customer
                viewType = VIEW_TYPE_CUSTOMER;
            } else if (bean.getType() == 2) {
                // seller
                viewType = VIEW_TYPE_SELLER;
            } else {
                // any other party's record takes the customer row, which binds the same fields
                viewType = VIEW_TYPE_CUSTOMER;
            }
        } else {
            // Any other object falls back to the base adapter's view type.
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each layout is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        switch (viewType) {
            case VIEW_TYPE_PROGRESS:
                holder = new ProgressHolder(LayoutInflater.from(context).inflate(R.layout.mor_refund_history_progress, parent, false));
                break;
            case VIEW_TYPE_STATUS_1:
                holder = new Status1Holder(LayoutInflater.from(context).inflate(R.layout.mor_refund_history_status_1, parent, false));
                break;
            case VIEW_TYPE_STATUS_2:
                holder = new Status2Holder(LayoutInflater.from(context).inflate(R.layout.mor_refund_history_status_2, parent, false));
                break;
            case VIEW_TYPE_STATUS_3:
                holder = new Status3Holder(LayoutInflater.from(context).inflate(R.layout.mor_refund_history_status_3, parent, false));
                break;
            case VIEW_TYPE_CUSTOMER:
                holder = new CustomerHolder(LayoutInflater.from(context).inflate(R.layout.mor_refund_history_customer, parent, false));
                break;
            case VIEW_TYPE_SELLER:
                holder = new SellerHolder(LayoutInflater.from(context).inflate(R.layout.mor_refund_history_seller, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same position, so the casts below match the holder class
        // that onCreateViewHolder built for it.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_PROGRESS:
                ((ProgressHolder) holder).onBindViewHolder((ProgressBean) datas.get(position));
                break;
            case VIEW_TYPE_STATUS_1:
                ((Status1Holder) holder).onBindViewHolder((Status1Bean) datas.get(position));
                break;
            case VIEW_TYPE_STATUS_2:
                ((Status2Holder) holder).onBindViewHolder((Status2Bean) datas.get(position));
                break;
            case VIEW_TYPE_STATUS_3:
                ((Status3Holder) holder).onBindViewHolder((Status3Bean) datas.get(position));
                break;
            case VIEW_TYPE_CUSTOMER:
                ((CustomerHolder) holder).onBindViewHolder((RefundHistoryBean.RefundInfosBean) datas.get(position));
                break;
            case VIEW_TYPE_SELLER:
                ((SellerHolder) holder).onBindViewHolder((RefundHistoryBean.RefundInfosBean) datas.get(position));
                break;
        }
    }

    /**
     * Lets the adapter's owner get hold of the status-1 description view.
     */
    public interface OnGetRefreshTimeView {
        void onGetView(TextView tvDesc);
    }

    private class ProgressHolder extends RecyclerView.ViewHolder {
        RefundProgressBar bar;

        public ProgressHolder(View itemView) {
            super(itemView);
            // The root view of the progress layout is itself the RefundProgressBar, so no lookup
            // by id is needed.
            bar = (RefundProgressBar) itemView;
        }

        public void onBindViewHolder(ProgressBean bean) {
            // Three steps: the first is always marked, the second for statuses 3, 4, 5 and 6, the
            // third for 3, 4 and 5. Example: status 6 yields true, true, false; status 1 yields
            // true, false, false.
            List<RefundProgressBar.Bean> list = Arrays.asList(
                    new RefundProgressBar.Bean("申请退款", true),
                    new RefundProgressBar.Bean("商家处理", bean.status == REFUND_STATUS_SUCCESS || bean.status == REFUND_STATUS_HANDLING || bean.status == REFUND_STATUS_END || bean.status == REFUND_STATUS_FAIL),
                    new RefundProgressBar.Bean("退款完成", bean.status == REFUND_STATUS_SUCCESS || bean.status == REFUND_STATUS_HANDLING || bean.status == REFUND_STATUS_END)
            );
            bar.setList(list);
        }

    }

    private class Status1Holder extends RecyclerView.ViewHolder {
        TextView tvDesc;
        TextView tvCancel;

        public Status1Holder(View itemView) {
            super(itemView);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel_refund);
            // Called once per created holder, not per bind, so a recycled holder does not report
            // its view again.
            onGetRefreshTimeView.onGetView(tvDesc);
        }

        public void onBindViewHolder(Status1Bean bean) {
            // The listener is reset on every bind; a tap asks the activity to cancel the refund.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.cancelRefund();
                }
            });
        }
    }

    private class Status2Holder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvDesc;
        TextView tvRequestAgain;
        TextView tvTips;

        public Status2Holder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvRequestAgain = (TextView) itemView.findViewById(R.id.tv_request_again);
            tvTips = (TextView) itemView.findViewById(R.id.tv_tips);
        }

        public void onBindViewHolder(Status2Bean bean) {
            // Branches on the stored response status, not on the bean, which carries no data.
            if (response.getStatus() == REFUND_STATUS_SUCCESS || response.getStatus() == REFUND_STATUS_HANDLING || response.getStatus() == REFUND_STATUS_END) {
                // 商家已接受
                tvDesc.setText("商家已接受");
                tvTips.setVisibility(View.GONE);
                tvRequestAgain.setVisibility(View.GONE);
            } else if (response.getStatus() == REFUND_STATUS_FAIL) {
                // 退款失败
                tvDesc.setText("商家拒绝退款");
                tvDesc.setVisibility(View.GONE);
                // A tap on the retry button asks the activity to submit the refund again.
                tvRequestAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.requestRefundAgain();
                    }
                });
                // Tips and retry are set visible explicitly because a recycled holder may have
                // been bound earlier with them hidden.
                tvTips.setVisibility(View.VISIBLE);
                tvRequestAgain.setVisibility(View.VISIBLE);
            }
        }
    }

    private class Status3Holder extends RecyclerView.ViewHolder {
        TextView tvGotoDetail;

        public Status3Holder(View itemView) {
            super(itemView);
            tvGotoDetail = (TextView) itemView.findViewById(R.id.tv_goto_detail);
        }

        public void onBindViewHolder(Status3Bean bean) {
            // A tap opens the refund detail through the activity.
            tvGotoDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.gotoDetail();
                }
            });
        }
    }

    private class CustomerHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvDesc;
        FlowLayout flPhoto;

        public CustomerHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            flPhoto = (FlowLayout) itemView.findViewById(R.id.fl_photo);
        }

        public void onBindViewHolder(final RefundHistoryBean.RefundInfosBean bean) {
            tvTitle.setText(bean.getTitle());
            tvTime.setText(bean.getTime());
            tvDesc.setText(bean.getDesc());
            // Recycled holders keep the thumbnails of the record they showed before, so they are
            // cleared before new ones are added.
            flPhoto.removeAllViews();
            if (bean.getImages() != null) {
                for (String s : bean.getImages()) {
                    ImageView imageView = new ImageView(context);
                    // Each thumbnail is a 37dp square with 5dp margins on every side, converted to
                    // pixels for the current screen.
                    int w = ScreenUtils.dp2px(37.0F);
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(w, w);
                    int margin = ScreenUtils.dp2px(5.0F);
                    lp.leftMargin = margin;
                    lp.topMargin = margin;
                    lp.rightMargin = margin;
                    lp.bottomMargin = margin;
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // fit() makes Picasso scale the image to the view's measured size, and
                    // CENTER_CROP fills the square without distortion.
                    Picasso.with(context).load(s).fit().into(imageView);
                    flPhoto.addView(imageView);
                    // indexOf returns the first match, so with images a, b, a the third thumbnail
                    // opens position 0.
                    final int index = bean.getImages().indexOf(s);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the image browser with the whole image list and the tapped
                            // index, so the browser can page through every image of this record.
                            Intent intent = new Intent(context, BrowserImageActivity.class);
                            intent.putExtra("filePath", bean.getImages());
                            intent.putExtra("position", index);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

    }

    private class SellerHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvDesc;
        FlowLayout flPhoto;

        public SellerHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            flPhoto = (FlowLayout) itemView.findViewById(R.id.fl_photo);
        }

        /**
         * Binds exactly like CustomerHolder; only the inflated seller layout differs, so a change
         * to one binding applies to the other as well.
         */
        public void onBindViewHolder(final RefundHistoryBean.RefundInfosBean bean) {
            tvTitle.setText(bean.getTitle());
            tvTime.setText(bean.getTime());
            tvDesc.setText(bean.getDesc());
            // Clears thumbnails left from a previously bound record before adding this record's
            // images.
            flPhoto.removeAllViews();
            if (bean.getImages() != null) {
                for (String s : bean.getImages()) {
                    ImageView imageView = new ImageView(context);
                    int w = ScreenUtils.dp2px(37.0F);
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(w, w);
                    int margin = ScreenUtils.dp2px(5.0F);
                    lp.leftMargin = margin;
                    lp.topMargin = margin;
                    lp.rightMargin = margin;
                    lp.bottomMargin = margin;
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Picasso.with(context).load(s).fit().into(imageView);
                    flPhoto.addView(imageView);
                    // First-match index: duplicate URLs all open the position of their first
                    // occurrence.
                    final int index = bean.getImages().indexOf(s);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BrowserImageActivity.class);
                            intent.putExtra("filePath", bean.getImages());
                            intent.putExtra("position", index);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

    }

    /**
     * Marker beans whose class chooses the row type; ProgressBean also carries the status that
     * sets the progress steps.
     */
    private class ProgressBean {
        int status;

        public ProgressBean(int status) {
            this.status = status;
        }
    }

    /**
     * Carries the expire time from the response; the status-1 bind does not read it.
     */
    private class Status1Bean {
        long expireTime;

        public Status1Bean(long expireTime) {
            this.expireTime = expireTime;
        }
    }

    /**
     * Empty marker; its class alone selects the failure card row.
     */
    private class Status2Bean {

    }

    /**
     * Empty marker selecting the detail-link row that setDatas adds for statuses 3, 4 and 5.
     */
    private class Status3Bean {

    }

}
