/*
 * Shows a pager whose adapter builds one full-size ImageView per page, loads it with Picasso and
 * removes it when the pager drops the page. Paths that start with a slash load as files; any other
 * path loads as a URL or URI. A missing or empty list finishes the screen before any view is set
 * up.
 */
package com.jalrodex.common.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrodex.common.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Pages through the pictures of extra filePath (local paths or URLs), starting at extra position; the title
 * shows "i/n".
 */
public class BrowserImageActivity extends BaseActivity {
    private List<String> paths;

    @Override
    protected int getLayoutId() {
        return R.layout.common_activity_browser_image;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be a serializable List of strings, such as an ArrayList; any other type
        // throws ClassCastException here.
        paths = (List<String>) getIntent().getSerializableExtra("filePath");
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(BrowserImageActivity.this);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                String path = paths.get(position);
                Picasso picasso = Picasso.with(BrowserImageActivity.this);
                (path.startsWith("/") ? picasso.load(new File(path)) : picasso.load(path)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clamps the start page into range: with 3 paths a position of 7 becomes 2 and a position
        // of -1 becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), paths.size() - 1));
        // false jumps to the page without the swipe animation.
        pager.setCurrentItem(position, false);
        // The listener is not yet added when setCurrentItem runs, so the first title is set by
        // hand.
        showPage(position);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    private void showPage(int position) {
        // Positions start at zero, so the first of 5 pictures shows 1/5.
        setTitle((position + 1) + "/" + paths.size());
    }
}
