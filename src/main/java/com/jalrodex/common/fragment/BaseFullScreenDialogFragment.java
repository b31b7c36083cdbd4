/*
 * Base for dialog fragments shown as a titleless panel along the bottom edge, full width and as
 * tall as the getLayoutId layout. onCreate sets the no-title style before the dialog exists.
 * onStart then reshapes the dialog's window each time the fragment starts. Subclasses get their
 * own NetworkRequest.
 */
package com.jalrodex.common.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalrodex.common.network.NetworkRequest;

/**
 * A dialog without title filling the screen width, sitting at the bottom, showing getLayoutId().
 */
public abstract class BaseFullScreenDialogFragment extends DialogFragment {

    protected NetworkRequest networkRequest = new NetworkRequest();

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which happens after onCreate, so it
        // cannot move to onStart.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog; then the window is left
        // alone.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent background removes the default dialog frame so the layout's own
            // background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
