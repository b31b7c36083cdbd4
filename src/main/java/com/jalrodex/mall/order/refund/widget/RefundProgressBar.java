/*
 * Draws a horizontal row of steps, each a filled circle holding its 1-based number, with a label
 * below it and a line from the previous circle. Complete steps use red tones and the rest grey.
 * Height is fixed at 40dp and width follows the parent. Every onDraw first runs measureItem, which
 * calls measureText for label widths and numbers, spreads the labels across the padded width and
 * stores points and ovals on each Bean; the draw loop only reads those stored positions.
 */
package com.jalrodex.mall.order.refund.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalrodex.common.util.Logger;
import com.jalrodex.common.util.ScreenUtils;

import java.util.Arrays;
import java.util.List;

public class RefundProgressBar extends View {


    public RefundProgressBar(Context context) {
        this(context, null);
    }

    public RefundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * One step: its label and completion flag, plus layout values that measureItem rewrites on
     * every draw.
     */
    public static class Bean {
        String text;
        String no;
        public boolean isComplete;
        RectF oval;
        Point pointText, pointNo, lineStart, lineEnd;
        int middleX;
        int textWidth, noWidth;

        public Bean() {

        }

        public Bean(String text, boolean isComplete) {
            this.text = text;
            this.isComplete = isComplete;
        }

        //测量自身宽度
        public int measureText(Paint paint) {
            // A width of 0 means not yet measured; after that the cached width is kept even if the
            // text or paint size changes.
            if (textWidth == 0) {
                textWidth = (int) paint.measureText(text);
            }
            return textWidth;
        }

        public int measureNo(Paint paint) {
            if (noWidth == 0) {
                noWidth = (int) paint.measureText(no);
            }
            return noWidth;
        }
    }

    /**
     * Default of three steps, the first two complete; Arrays.asList gives a fixed-size list.
     */
    private List<Bean> list = Arrays.asList(new Bean("申请退款", true), new Bean("商家处理", true), new Bean("退款完成", false));
    private Paint numberPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint ovalPaint = new Paint();
    private int radius;

    public void setList(List<Bean> list) {
        this.list = list;
        invalidate();
    }

    /**
     * Text, line and oval colours set here are replaced per step in onDraw; numberPaint stays
     * white.
     */
    public RefundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        numberPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(Color.parseColor("#ffffff"));
        numberPaint.setTextSize(ScreenUtils.dp2px(16));

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.parseColor("#F43C32"));
        textPaint.setTextSize(ScreenUtils.dp2px(12));

        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#F43C32"));
        linePaint.setStrokeWidth(ScreenUtils.dp2px(1));

        ovalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ovalPaint.setColor(Color.parseColor("#F43C32"));

        radius = ScreenUtils.dp2px(10);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to 40dp whatever heightMeasureSpec says, keeping the width the
        // superclass measured.
        setMeasuredDimension(getMeasuredWidth(), ScreenUtils.dp2px(40));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        measureItem();

        //绘制
        for (Bean bean : list) {
            // The same Paint objects serve every step, so colours must be set again on each
            // iteration.
            if (bean.isComplete) {
                linePaint.setColor(Color.parseColor("#EC312D"));
                ovalPaint.setColor(Color.parseColor("#EC312D"));
                textPaint.setColor(Color.parseColor("#F43C32"));
            } else {
                linePaint.setColor(Color.parseColor("#D8D8D8"));
                ovalPaint.setColor(Color.parseColor("#D8D8D8"));
                textPaint.setColor(Color.parseColor("#424242"));
            }
            canvas.drawLine(bean.lineStart.x, bean.lineStart.y, bean.lineEnd.x, bean.lineEnd.y, linePaint);
            canvas.drawOval(bean.oval, ovalPaint);
            canvas.drawText(bean.text, bean.pointText.x, bean.pointText.y, textPaint);
            canvas.drawText(bean.no, bean.pointNo.x, bean.pointNo.y, numberPaint);
        }
    }

    private void measureItem() {
        int itemsW = measureText();
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // The free width is split over size-1 gaps, and Math.max stops a single-step or empty list
        // from dividing by zero. With w 701, labels totalling 300 and three steps, the gap is 401
        // / 2 = 200 after integer division.
        int horizontalSpace = (w - itemsW) / Math.max(1, (list.size() - 1));

        // With a negative gap the labels don't fit; they are placed with no gap between them.
        if (horizontalSpace < 0) {
            Logger.e("文字过多，减少文字或者缩小文字大小");
            horizontalSpace = 0;
        }
        int textW = 0;
        for (int i = 0; i < list.size(); i++) {
            Bean bean = list.get(i);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // x is the left padding plus the earlier gaps and widths. Widths 100,100,100 with gap
            // 150 and no padding give x = 0, 250, 500. fontMetrics.top is negative, so -top drops
            // the baseline below the circle plus 3dp.
            bean.pointText = new Point(getPaddingLeft() + i * horizontalSpace + textW, -(int) fontMetrics.top + radius * 2 + ScreenUtils.dp2px(3) + getPaddingTop());
            textW += bean.textWidth;//每次都需要加上之前的text宽度

            bean.middleX = bean.pointText.x + bean.textWidth / 2;

            bean.oval = new RectF();
            bean.oval.left = bean.middleX - radius;
            bean.oval.right = bean.middleX + radius;
            bean.oval.top = 0 + getPaddingTop();
            bean.oval.bottom = radius * 2 + getPaddingTop();

            bean.lineEnd = new Point(bean.middleX - radius, radius + getPaddingTop());

            if (i == 0) {
                bean.lineStart = bean.lineEnd;
            } else {
                //起始点 为 前一个bean的结束点向右偏移2个半径
                Point last = list.get(i - 1).lineEnd;
                bean.lineStart = new Point(
                        last.x + radius * 2,
                        last.y);
            }

            // The baseline puts the text box centre on the circle centre: radius - height/2 -
            // ascent, with ascent negative. Radius 30, ascent -40 and descent 10 give 30 - 25 + 40
            // = 45, so the text spans 5 to 55 around 30; 0.5dp is added after that.
            Paint.FontMetrics noFontMetrics = numberPaint.getFontMetrics();
            //垂直方向计算文字居中
            bean.pointNo = new Point(
                    bean.middleX - bean.noWidth / 2,
                    (int) (radius - (noFontMetrics.descent - noFontMetrics.ascent) / 2 - noFontMetrics.ascent)
                            + getPaddingTop()
                            + ScreenUtils.dp2px(0.5f)
            );
        }

    }

    //测量文字占了多少宽
    private int measureText() {
        // Besides summing label widths, this assigns each Bean's number from its index (index 0
        // gives "1"), so it must run before no or noWidth are read.
        int totalW = 0;
        for (int i = 0; i < list.size(); i++) {
            Bean bean = list.get(i);
            totalW += bean.measureText(textPaint);
            bean.no = String.format("%d", i + 1);
            bean.measureNo(numberPaint);
        }
        return totalW;
    }
}
