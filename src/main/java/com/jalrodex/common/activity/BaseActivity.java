/*
 * Subclasses supply only a layout id. onCreate places it in a shared frame whose content group
 * then receives one progress view, added after the layout so that it starts on top. The back
 * button in the title bar calls onBackPressed, and setTitle is mirrored into the bar. The progress
 * methods switch the cover's background colour and visibility.
 */
package com.jalrodex.common.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.common.R;

/**
 * Content = the title bar above the layout of getLayoutId(), with a progress cover over the
 * layout: showFirstProgress hides the layout until hideProgress, showProgress dims it and blocks
 * touches.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected TitleBar titleBar;

    private View progressView;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.common_content);
        // With attachToRoot set to true the subclass layout becomes a child of the content group
        // before the cover is added.
        getLayoutInflater().inflate(getLayoutId(), content, true);
        // Inflated without attaching and then added by hand, so the field refers to the cover
        // itself and not to its parent.
        progressView = getLayoutInflater().inflate(R.layout.common_progress, content, false);
        content.addView(progressView);
        titleBar = new TitleBar(findViewById(R.id.common_title_bar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Guards calls made before onCreate has built the title bar.
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * A query parameter of the link that opened this screen (the intent's data), or null.
     */
    protected String getQueryParameter(String key) {
        Uri data = getIntent() == null ? null : getIntent().getData();
        // Opaque URIs such as mailto: have no query, and Uri.getQueryParameter throws on them, so
        // those return null.
        return data == null || data.isOpaque() ? null : data.getQueryParameter(key);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showProgress() {
        showProgressView(R.color.common_progress_mask);
    }

    public void showFirstProgress() {
        showProgressView(R.color.common_page_bg);
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void showProgressView(int background) {
        if (progressView != null) {
            progressView.setBackgroundResource(background);
            progressView.setVisibility(View.VISIBLE);
            // bringToFront keeps the cover above any views added to the content group later.
            progressView.bringToFront();
        }
    }
}
