package com.jalrodex.common.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.common.R;

/**
 * The title bar BaseActivity puts above every screen: back, title, and a right text or image
 * that stay hidden until set.
 */
public class TitleBar {
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;

    public TitleBar(View bar, View.OnClickListener backListener) {
        bar.findViewById(R.id.iv_back).setOnClickListener(backListener);
        tvTitle = (TextView) bar.findViewById(R.id.tv_title);
        tvRight = (TextView) bar.findViewById(R.id.tv_right);
        ivRight = (ImageView) bar.findViewById(R.id.iv_right);
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setRightText(CharSequence text) {
        tvRight.setText(text);
        tvRight.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightImage(Drawable drawable) {
        ivRight.setImageDrawable(drawable);
        ivRight.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    /** Applies to the right text and the right image alike. */
    public void setRightListener(View.OnClickListener listener) {
        tvRight.setOnClickListener(listener);
        ivRight.setOnClickListener(listener);
    }
}
