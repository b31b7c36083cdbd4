/*
 * Lists the platform coupons of a RentOrderConfirmBean in a RecyclerView, one row per coupon
 * showing its title and a check icon. Tapping a row marks its icon checked and reports the coupon
 * id and title to the OnClickCardListener given at construction.
 */
package com.jalrodex.rent.order.confirm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectCardAdapter extends RecyclerView.Adapter<SelectCardAdapter.CardHolder> {
    private List<RentOrderConfirmBean.PlatformCouponsBean> datas;
    private OnClickCardListener onClickCardListener;

    public SelectCardAdapter(OnClickCardListener onClickCardListener) {
        this.onClickCardListener = onClickCardListener;
        datas = new ArrayList<>();
    }

    /**
     * Replaces every row with the bean's coupons and redraws. The adapter copies the coupons into
     * its own list rather than holding the bean's list.
     */
    public void setData(RentOrderConfirmBean confirmBean) {
        datas.clear();
        datas.addAll(confirmBean.getPlatformCoupons());
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_card, parent, false);
        return new CardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.onBind(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public class CardHolder extends RecyclerView.ViewHolder {
        private TextView tvCard;
        private ImageView ivCard;

        public CardHolder(View itemView) {
            super(itemView);
            tvCard = (TextView) itemView.findViewById(R.id.tv_select_card_name);
            ivCard = (ImageView) itemView.findViewById(R.id.iv_select_card);
        }

        public void onBind(final RentOrderConfirmBean.PlatformCouponsBean bean) {
            tvCard.setText(bean.getTitle());
            // Each bind resets the icon to unchecked because holders are reused. A tap changes
            // only this row's icon, so rows tapped earlier stay checked until they are rebound.
            ivCard.setImageResource(R.drawable.ic_cart_unchecked);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ivCard.setImageResource(R.drawable.ic_cart_checked);
                    // A null listener is allowed: the icon still changes but nothing is reported.
                    if(onClickCardListener != null){
                        onClickCardListener.onClicked(bean.getPlatformCouponId(),bean.getTitle());
                    }
                }
            });
        }
    }

    public interface OnClickCardListener{
        void onClicked(String cardId, String cardName);
    }
}
