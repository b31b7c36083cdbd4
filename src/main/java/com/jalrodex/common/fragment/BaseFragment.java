/*
 * Base for fragments whose subclasses name a layout in getLayoutId. onCreateView inflates it
 * without attaching it to the container, hands the root to initView, then returns it. The progress
 * methods forward to the host activity only when it is a BaseActivity. Otherwise they do nothing,
 * including when getActivity() is null because the fragment is detached.
 */
package com.jalrodex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.common.activity.BaseActivity;

/**
 * Inflates getLayoutId() and hands it to initView. Progress is shown by the host BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs before the view is returned and added to the window, so it cannot rely on
        // layout sizes yet.
        initView(rootView);
        return rootView;
    }

    public void showProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    public void showFirstProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showFirstProgress();
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }
}
