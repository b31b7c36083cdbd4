package com.jalrodex.common.ivew;

/**
 * The view side of MVP. Presenters reach the screen only through this interface.
 */
public interface BaseMvpView<T> {

    void onLoadSuccess(T response, boolean isRefresh);

    void onError(int code, String message);

    void showProgress();

    void showFirstProgress();

    void hideProgress();
}
