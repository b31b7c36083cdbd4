/*
 * Tells the chat input bar when the soft keyboard opens or closes and how tall it is, by watching
 * how this layout's measured height changes. Each onMeasure compares the new height with the one
 * from the last measure. A jump of more than a quarter of the screen is taken as the keyboard. Its
 * size goes to InputView as the panel height, and its direction decides between onKeyboardOpen and
 * onKeyboardClose.
 */
package com.jalrodex.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 聊天界面根布局，当键盘弹起时候，刷新InputView的高度
 */
public class ChatRootLinearLayout extends LinearLayout {

    /**
     * Height from the last measure that had an InputView; 0 until then, so the first measure never
     * counts as a keyboard change.
     */
    private int preHeight;
    private int screenHeight;
    private InputView inputView;

    public ChatRootLinearLayout(Context context) {
        this(context, null);
    }

    public ChatRootLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRootLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (inputView == null) {
            // Only direct children are searched, and the search runs again on each measure until
            // an InputView is found.
            inputView = findInputView();
        }

        if (inputView != null) {
            int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            // 本layout的高度每次改变(无论keyboard是否打开)都经过onMeasure,当keyboard打开时候，本layout需要缩小，该值变小
            if (measureHeight > 0) {
                // 两次onMeasure高度之差
                int dh = Math.abs(measureHeight - preHeight);
                // 如果keyboard被打开，本layout高度必须减去keyboard高度，两次高度之差就是keyboard的高度
                // 控制panel高度为键盘打开的高度，即键盘高度
                if (preHeight > 0 && dh > screenHeight / 4) {
                    // Example: on a 1920 px screen the threshold is 480; a drop from 1800 to 1000
                    // gives dh 800, so the panel gets 800 px and the keyboard counts as open. A
                    // 100 px change is ignored.
                    inputView.refreshPanelHeight(dh);
                    if (measureHeight < preHeight) {
                        inputView.onKeyboardOpen();
                    } else {
                        inputView.onKeyboardClose();
                    }
                }
            }
            preHeight = measureHeight;
        }
        // Runs after refreshPanelHeight, so the panel's new layout height is used in this same
        // measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private InputView findInputView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof InputView) {
                return (InputView) child;
            }
        }
        return null;
    }
}
