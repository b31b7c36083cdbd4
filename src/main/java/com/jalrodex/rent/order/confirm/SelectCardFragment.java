/*
 * Shows the confirm bean's coupons as a full-screen dialog and reports the chosen one through
 * EventBus. show() stores the bean in the arguments, and onViewCreated reads it back into a
 * SelectCardAdapter. A row tap posts a SelectCardEvent and dismisses the dialog. A static instance
 * field lets getInstance dismiss the previous dialog before creating a new one, and dismissal
 * clears the field.
 */
package com.jalrodex.rent.order.confirm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.common.fragment.BaseFullScreenDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class SelectCardFragment extends BaseFullScreenDialogFragment {

    private final String TAG = "SelectCardFragment";
    private static final String ITEM = "item";

    private static SelectCardFragment instance;

    private RecyclerView rvCard;
    private SelectCardAdapter adapter;
    private TextView tvClose;

    private RentOrderConfirmBean confirmBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_card;
    }

    /**
     * Any exception while attaching the arguments or showing the dialog is ignored, which leaves
     * the dialog unshown. The dialog is added under the tag "SkuFragment".
     */
    public static void show(FragmentManager fragmentManager, RentOrderConfirmBean item) {
        SelectCardFragment dialog = SelectCardFragment.getInstance();
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable(ITEM, item);
            dialog.setArguments(bundle);
            dialog.show(fragmentManager, "SkuFragment");
        } catch (Exception e) {
        }
    }

    public static SelectCardFragment getInstance() {
        if (instance != null) {
            instance.dismiss();
        }
        instance = new SelectCardFragment();
        return instance;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        instance = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Depends on show() having set the arguments. The bean must hold the coupon list that the
        // adapter copies.
        confirmBean = (RentOrderConfirmBean) getArguments().getSerializable(ITEM);
        rvCard = (RecyclerView) view.findViewById(R.id.rv_card);
        rvCard.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SelectCardAdapter(onClickCardListener);
        rvCard.setAdapter(adapter);
        adapter.setData(confirmBean);
        tvClose = (TextView) view.findViewById(R.id.tv_card_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Created with the fragment, so it already exists when onViewCreated hands it to the adapter.
     */
    private SelectCardAdapter.OnClickCardListener onClickCardListener = new SelectCardAdapter.OnClickCardListener() {
        @Override
        public void onClicked(String cardId, String cardName) {
            EventBus.getDefault().post(new SelectCardEvent(cardId,cardName));
            SelectCardFragment.this.dismiss();
        }
    };
}
