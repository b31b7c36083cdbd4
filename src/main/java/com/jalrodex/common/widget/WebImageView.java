package com.jalrodex.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * ImageView that loads its picture from a URL and, once given an aspect ratio, takes its height from its width.
 */
public class WebImageView extends ImageView {
    private int ratioW, ratioH;

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        Picasso.with(getContext()).load(TextUtils.isEmpty(url) ? null : url).into(this);
    }

    public void setAspectRatio(int w, int h) {
        ratioW = w;
        ratioH = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioW > 0 && ratioH > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) ((long) width * ratioH / ratioW));
        }
    }
}
