/*
 * Fills one page of the chat tool grid with icon-and-name cells, each taking its picture, label
 * and click action from an AddViewPagerAdapter.Function. Every cell is sized as a square so four
 * columns and two rows fit the panel under the input box. The panel height is KeyboardUtil's
 * stored height, or 0.8 of the screen width when none is stored, minus 50dp. The remaining height
 * is spread as margins around the two rows.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrodex.common.util.KeyboardUtil;
import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.im.R;

import java.util.List;

/**
 * compose gridview item
 */
public class AddAdapter extends BaseAdapter {

    private List<AddViewPagerAdapter.Function> data;
    private LayoutInflater inflater;
    private Context context;

    public AddAdapter(Context context, List<AddViewPagerAdapter.Function> functions) {
        inflater = LayoutInflater.from(context);
        this.data = functions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AddViewPagerAdapter.Function getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent so the grid's layout params apply, without being
            // attached yet.
            convertView = inflater.inflate(R.layout.item_function, parent, false);
            viewHolder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AddViewPagerAdapter.Function function = data.get(position);
        viewHolder.ivIcon.setImageResource(function.getDrawable());
        viewHolder.tvName.setText(function.getName());
        // Each cell runs the click action of its own enum constant.
        convertView.setOnClickListener(function.getOnClickListener());
        int itemWidth = getItemWidth(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemWidth);
        // Splits the leftover height into three equal gaps: above row one, between the rows and
        // below row two. With a panel of 800px, 50dp = 150px and cells of 250px: (800 - 150 - 500)
        // / 3 = 50. Positions 0 to 3 (the first row) get 50 above and below, and later cells get
        // 50 below only. When the result is 0 or less, no margins are set.
        int lineSpace = (getKeyboardHeight(context) - ScreenUtils.dp2px(50) - itemWidth * 2) / 3;
        if (lineSpace > 0) {
            if (position < 4) {
                lp.topMargin = lineSpace;
                lp.bottomMargin = lineSpace;
            } else {
                lp.topMargin = 0;
                lp.bottomMargin = lineSpace;
            }
        }
        viewHolder.llContainer.setLayoutParams(lp);
        return convertView;
    }

    /**
     * Takes the smaller of a quarter of the width (less 10dp) and half the panel height, so four
     * columns and two rows both fit. With 1080px width, 10dp = 30px and a 650px panel: 1050 / 4 =
     * 262 against 650 / 2 = 325, giving 262.
     */
    private int getItemWidth(Context context) {
        int panelHeight = getKeyboardHeight(context) - ScreenUtils.dp2px(50);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dp2px(10);
        int itemWidth;
        if (screenWidth / 4 > panelHeight / 2) {
            itemWidth = panelHeight / 2;
        } else {
            itemWidth = screenWidth / 4;
        }
        return itemWidth;
    }

    private int getKeyboardHeight(Context context) {
        int height = KeyboardUtil.getPanelHeight();
        // A stored height of 0 means none is known yet, so 0.8 of the screen width is used; 1080px
        // gives 864.
        if (height == 0) {
            height = (int) (0.8 * context.getResources().getDisplayMetrics().widthPixels);
        }
        return height;
    }

    /**
     * Caches the cell's views so a recycled cell skips the findViewById calls.
     */
    class ViewHolder {
        public LinearLayout llContainer;
        public ImageView ivIcon;
        private TextView tvName;
    }
}
