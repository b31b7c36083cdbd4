/*
 * Pairs a fragment with a presenter. createPresenter makes it once, it is attached to this
 * fragment before the layout is inflated and initView runs, and it is detached when the fragment
 * is destroyed.
 */
package com.jalrodex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.presenter.BasePresenter;

/**
 * The presenter is created once and attached before initView; it is detached in onDestroy.
 */
public abstract class BaseMvpFragment<V extends BaseMvpView, P extends BasePresenter<V>> extends BaseFragment {

    protected P presenter;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creating only when null keeps one presenter when the view is recreated, as from the back
        // stack, and reattaches it each time.
        if (presenter == null) {
            presenter = createPresenter();
        }
        presenter.attachView((V) this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView(false);
        }
        super.onDestroy();
    }
}
