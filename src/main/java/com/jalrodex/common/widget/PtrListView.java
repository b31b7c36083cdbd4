/*
 * ListView form of PtrBaseView. The base class builds a plain ListView as the content. A scroll
 * listener reports the end of the list to onReachEnd, which decides whether a load-more starts.
 */
package com.jalrodex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView; stopping a scroll with the last row in view loads more.
 */
public class PtrListView extends PtrBaseView<ListView> {

    public PtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the ListView's only scroll listener, so setting another one with
        // setOnScrollListener would stop load-more.
        getRefreshContentView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checking when the scroll goes idle fires once per fling. The count test matters
                // for an empty list, where the last visible position is -1 and count - 1 is also
                // -1, which would otherwise match.
                if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
                    onReachEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected ListView createContentView(Context context) {
        return new ListView(context);
    }
}
