/*
 * RecyclerView form of PtrBaseView. A scroll listener reports the end of the list to onReachEnd,
 * and pass-through methods set the inner list's layout manager and adapter. Its own
 * OnRefreshListener adds no methods, and setRefreshListener overloads the base method to accept
 * it.
 */
package com.jalrodex.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Pull-to-refresh RecyclerView; a scroll that stops where the list can go no further down loads more.
 */
public class PtrRecyclerView extends PtrBaseView<RecyclerView> {

    public interface OnRefreshListener extends PtrBaseView.OnRefreshListener {
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // addOnScrollListener lets callers add further scroll listeners without dropping this one.
        getRefreshContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false once the bottom is reached, checked only when a
                // scroll comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    onReachEnd();
                }
            }
        });
    }

    @Override
    protected RecyclerView createContentView(Context context) {
        return new RecyclerView(context);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        super.setRefreshListener(listener);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getRefreshContentView().setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getRefreshContentView().setAdapter(adapter);
    }
}
