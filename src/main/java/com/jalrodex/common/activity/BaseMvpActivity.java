/*
 * The presenter exists from onCreate, after the base layout is built, until onDestroy, where it is
 * detached with false before the activity is torn down.
 */
package com.jalrodex.common.activity;

import android.os.Bundle;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.presenter.BasePresenter;

/**
 * Creates the presenter and attaches this screen (which implements V) in onCreate; detaches in
 * onDestroy.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BasePresenter<V>> extends BaseActivity {

    protected P presenter;

    public abstract P createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // Unchecked cast: it relies on the subclass implementing V.
        presenter.attachView((V) this);
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView(false);
        }
        super.onDestroy();
    }
}
