/*
 * Builds one GridView per page of EmojiUtil.TOKENS; the token list and the image array are read at
 * the same indexes. Each grid's last cell is the delete key, and every other cell maps to the
 * emoji at page * 20 + position. Taps insert the token's spannable at the cursor, and delete()
 * removes a whole token when one ends at the cursor.
 */
package com.jalrodex.im.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrodex.common.util.ScreenUtils;
import com.jalrodex.im.R;
import com.jalrodex.im.utils.EmojiUtil;

/**
 * Pages of emoji, 3 rows of 7 each: up to 20 emoji and a delete key. Tapping an emoji puts its token into the
 * EditText at the cursor (shown as its image); the delete key removes the token or character before the cursor.
 */
public class EmojiViewPagerAdapter extends PagerAdapter {
    /**
     * 20 emoji and the delete key fill the 21 cells of 3 rows of 7 columns.
     */
    private static final int PER_PAGE = 20;
    private final EditText editText;

    public EmojiViewPagerAdapter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public int getCount() {
        // Rounds up: 40 tokens make 2 pages, 41 make 3.
        return (EmojiUtil.TOKENS.size() + PER_PAGE - 1) / PER_PAGE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        // Index of this page's first token, e.g. 40 on page 2.
        final int start = page * PER_PAGE;
        // the emoji of this page, then the delete key
        final int count = Math.min(PER_PAGE, EmojiUtil.TOKENS.size() - start) + 1;
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                // Each cell is 44 dp high and fills its column's width.
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(44)));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The last cell is always the delete icon, whatever the page's emoji count.
                iv.setImageResource(position == count - 1 ? R.drawable.ic_emoji_delete : EmojiUtil.IMAGES[start + position]);
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == count - 1) {
                    delete();
                } else {
                    String token = EmojiUtil.TOKENS.get(start + position);
                    // getSelectionStart returns -1 without a cursor, so insertion falls back to
                    // the start of the text.
                    editText.getText().insert(Math.max(editText.getSelectionStart(), 0),
                            EmojiUtil.getInstace().getSpannableString(editText.getContext(), token));
                }
            }
        });
        // The grid is both the view added to the container and the key returned, which is why
        // isViewFromObject compares them by identity.
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void delete() {
        Editable text = editText.getText();
        int end = editText.getSelectionStart();
        // Nothing lies before the cursor.
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        String before = text.subSequence(0, end).toString();
        // Every token is checked and a later match in the list overrides an earlier one; with no
        // match, one character is deleted. For example, a 4-character token ending at cursor 10
        // deletes 6 to 10.
        for (String token : EmojiUtil.TOKENS) {
            if (before.endsWith(token)) {
                start = end - token.length();
            }
        }
        text.delete(start, end);
    }
}
