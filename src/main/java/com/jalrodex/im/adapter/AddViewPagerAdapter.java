/*
 * Splits every Function constant, in declaration order, into pages of at most eight and shows each
 * page as a GridView driven by AddAdapter. All pages are built once in the constructor and kept in
 * pageViews. instantiateItem and destroyItem only attach and detach those stored views, so a page
 * keeps its grid and adapter while off screen. The Function enum carries each tool's label, icon
 * and click action, and each action starts an activity from the clicked view's context.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalrodex.common.activity.PhotoPickerActivity;
import com.jalrodex.im.R;
import com.jalrodex.im.activity.NewVideoAcitivty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * compose viewpager
 */
public class AddViewPagerAdapter extends PagerAdapter {

    private List<GridView> pageViews;
    private List<Function> functions;
    /**
     * Eight cells per page, matching AddAdapter's four columns by two rows.
     */
    private static final int MAX_COUNT_PER_PAGE = 8;
    private Context context;

    public AddViewPagerAdapter(Context context) {
        this.context = context;
        init();
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own GridView, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {

        // The default returns POSITION_UNCHANGED, so notifyDataSetChanged never rebuilds the
        // stored pages.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in pageViews and is attached again by instantiateItem.
        container.removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    private void init() {
        functions = Arrays.asList(Function.values());
        pageViews = new ArrayList<>();
        // The page count is ceil(n / 8): the two current constants give one page, while nine would
        // give two, the second built from subList(8, 9).
        for (int i = 0; i < (int) Math.ceil(functions.size() * 1.0f / MAX_COUNT_PER_PAGE); i++) {
            // Inflated with no parent; layout params come from the pager when the view is
            // attached.
            GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.grid_add, null);
            int start = i * MAX_COUNT_PER_PAGE;
            int end = Math.min(start + MAX_COUNT_PER_PAGE, functions.size());
            // subList is a view of the constant list, and each page's adapter gets only its own
            // slice.
            AddAdapter adapter = new AddAdapter(context, functions.subList(start, end));
            gridView.setAdapter(adapter);
            pageViews.add(gridView);
        }
    }

    /**
     * Declaration order sets the order of cells across the pages.
     */
    public enum Function {

        ADD_PICTURE("图片", R.drawable.ic_chat_tool_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the photo picker from the clicked view's context with the camera option
                // on and max_num set to 9.
                Intent intent = new Intent(v.getContext(), PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", true);
                intent.putExtra("select_mode", 1);
                intent.putExtra("max_num", 9);
                intent.putExtra("extra_result_to", 1);
                v.getContext().startActivity(intent);
            }
        }),
        ADD_VIDEO("小视频", R.drawable.ic_chat_tool_video, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NewVideoAcitivty from the clicked view's context, with no extras.
                Intent intent = new Intent(v.getContext(), NewVideoAcitivty.class);
                v.getContext().startActivity(intent);
            }
        });

        private String name;
        private int drawableId;
        private View.OnClickListener onClickListener;

        Function(String name, int drawable, View.OnClickListener onClickListener) {
            this.name = name;
            drawableId = drawable;
            this.onClickListener = onClickListener;
        }

        public String getName() {
            return name;
        }

        public int getDrawable() {
            return drawableId;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

    }

}
