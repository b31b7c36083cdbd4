package com.jalrodex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh frame around one content view: pulling down asks the listener to refresh, reaching the end of the
 * content asks it to load more. refreshComplete() ends either; the next load-more waits for it. Used from XML only,
 * with no children of its own.
 */
public abstract class PtrBaseView<T extends View> extends PtrClassicFrameLayout {

    public interface OnRefreshListener {
        void onPullDown();

        void onPullUp();
    }

    public enum Mode {NONE, BOTH}

    private final T content;
    private OnRefreshListener listener;
    private Mode mode = Mode.BOTH;
    private boolean loadingMore;

    public PtrBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = createContentView(context);
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return mode != Mode.NONE && listener != null && super.checkCanDoRefresh(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                listener.onPullDown();
            }
        });
        addPtrUIHandler(new PtrUIHandler() {
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                loadingMore = false;
            }

            public void onUIReset(PtrFrameLayout frame) {
            }

            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            }
        });
    }

    protected abstract T createContentView(Context context);

    public T getRefreshContentView() {
        return content;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Called by subclasses when the user has brought the end of the content into view. */
    protected void onReachEnd() {
        if (mode != Mode.NONE && listener != null && !loadingMore && !isRefreshing()) {
            loadingMore = true;
            listener.onPullUp();
        }
    }
}
