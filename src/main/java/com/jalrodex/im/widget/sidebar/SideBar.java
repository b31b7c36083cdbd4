/*
 * Draws 27 index labels in equal bands down its height and maps the vertical position of a touch
 * to one of them. While a finger is down or moving, every touch event puts the letter in the
 * dialog TextView, shows the dialog and passes the letter to the listener, even if the letter is
 * unchanged. Lifting or cancelling only hides the dialog. The dialog and the listener are both
 * optional.
 */
package com.jalrodex.im.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z and # index: touching a letter reports it and shows it in the dialog text view.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView dialog;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the labels follow the user's font size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 540 gives bands of 20, so the baseline of "B" (i = 1) is at 20 + 16
        // = 36.
        float h = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dialog != null) {
                dialog.setVisibility(View.GONE);
            }
            return true;
        }
        // Example: height 540 and y 50 give 50 / 540 * 27 = 2.5, cast to 2, which is "C"; dragging
        // past either end is clamped to "A" or "#".
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, i))];
        if (dialog != null) {
            dialog.setText(letter);
            dialog.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onTouchingLetterChanged(letter);
        }
        // Returning true claims the gesture, so the move and up events keep arriving here.
        return true;
    }
}
