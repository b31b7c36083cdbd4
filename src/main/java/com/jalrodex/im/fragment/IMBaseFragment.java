package com.jalrodex.im.fragment;

import android.os.Bundle;
import android.view.View;

import com.jalrodex.common.eventBus.ImLoginEvent;
import com.jalrodex.common.fragment.BaseMvpFragment;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.eventBus.NewMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * An IM page: on EventBus while its view lives; onIMLogin() when the view is made if IM is logged
 * in, and on every IM login; onNewMessage() on every new IM message.
 */
public abstract class IMBaseFragment<V extends BaseMvpView, P extends BasePresenter<V>> extends BaseMvpFragment<V, P> {

    protected abstract void onNewMessage();

    protected abstract void onIMLogin();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        if (IMManager.isLogin()) {
            onIMLogin();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(ImLoginEvent event) {
        onIMLogin();
    }

    @Subscribe
    public void onEvent(NewMessageEvent event) {
        onNewMessage();
    }
}
