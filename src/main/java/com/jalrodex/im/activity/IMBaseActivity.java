package com.jalrodex.im.activity;

import android.os.Bundle;

import com.jalrodex.common.activity.BaseMvpActivity;
import com.jalrodex.common.eventBus.ImLoginEvent;
import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.presenter.BasePresenter;
import com.jalrodex.im.IMManager;
import com.jalrodex.im.eventBus.NewMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * An IM screen: on EventBus while it lives; onIMLogin() once its onCreate has finished (unless it is finishing) if IM is
 * logged in, and on every IM login; onNewMessage() on every new IM message.
 */
public abstract class IMBaseActivity<V extends BaseMvpView, P extends BasePresenter<V>> extends BaseMvpActivity<V, P> {

    protected abstract void onNewMessage();

    protected abstract void onIMLogin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (IMManager.isLogin() && !isFinishing()) {
            onIMLogin();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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
