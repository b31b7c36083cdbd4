package com.jalrodex.common.presenter;

import android.text.TextUtils;

import com.jalrodex.common.ivew.BaseMvpView;
import com.jalrodex.common.network.NetworkRequest;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the view between attachView and detachView. After detachView, getView returns a stand-in
 * that ignores every call, so results arriving late do not reach a destroyed screen.
 */
public class BasePresenter<V extends BaseMvpView> {

    protected NetworkRequest networkRequest = new NetworkRequest();

    /** Paging cursor of the last page loaded, as the server sent it. */
    protected String wp;

    protected boolean isEnd;

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView(boolean retainInstance) {
        if (view != null) {
            view = detachedView(view);
        }
    }

    public V getView() {
        return view;
    }

    public NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Adds the paging cursor; a null or empty cursor is left out rather than sent as text.
     */
    protected Map<String, String> argsAddWp(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        if (!TextUtils.isEmpty(wp)) {
            params.put("wp", wp);
        }
        return params;
    }

    protected void showProgress() {
        if (view != null) {
            view.showProgress();
        }
    }

    protected void showFirstProgress() {
        if (view != null) {
            view.showFirstProgress();
        }
    }

    protected void hideProgress() {
        if (view != null) {
            view.hideProgress();
        }
    }

    /**
     * A proxy of every view interface the old view implements; each call does nothing and returns
     * the type's default value.
     */
    @SuppressWarnings("unchecked")
    private V detachedView(V old) {
        List<Class<?>> interfaces = new ArrayList<>();
        for (Class<?> c = old.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                if (BaseMvpView.class.isAssignableFrom(i) && !interfaces.contains(i)) {
                    interfaces.add(i);
                }
            }
        }
        if (Proxy.isProxyClass(old.getClass()) || interfaces.isEmpty()) {
            return old;
        }
        return (V) Proxy.newProxyInstance(old.getClass().getClassLoader(),
                interfaces.toArray(new Class<?>[interfaces.size()]), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> r = method.getReturnType();
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        }
                        return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
                    }
                });
    }
}
