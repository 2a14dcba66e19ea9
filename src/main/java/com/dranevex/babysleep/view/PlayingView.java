/*
 * Draws an equalizer-style row of vertical bars that jump to random heights about every 200 ms.
 * The width is split into equal slots held in bars. Slots whose index is divisible by 3 are bars
 * painted with barPaint, and the two slots between neighbouring bars are gaps painted transparent.
 * initFromAttributes or setBarCount sizes the slot array. onDraw then recomputes every slot from
 * the current size and padding, passes the slots to drawBars or drawRoundBars, and schedules the
 * next frame.
 */
package com.dranevex.babysleep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build.VERSION_CODES;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dranevex.babysleep.R;
import com.dranevex.babysleep.util.AppUtils;

import java.util.Random;

public class PlayingView extends View {
    private Bar[] bars;//每个元素代表一个矩形

    private Random random;
    /*屏幕上显示的条形个数.*/
    private int barCount = 5;
    /*组成条形的矩形个数.*/
    private int barRectCount;
    /*条形的颜色*/
    private int barColor = Color.WHITE;
    /*空白处的画笔*/
    private Paint gapPaint;
    /*画条的画笔*/
    private Paint barPaint;
    /*是否显示圆角, 这只对每个条中的矩形起作用.*/
    private boolean barRoundCorner = false;

    public PlayingView(Context context) {
        super(context);
        initFromAttributes(null, 0);
    }

    public PlayingView(Context context, AttributeSet set) {
        super(context, set);
        initFromAttributes(set, 0);
    }

    public PlayingView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initFromAttributes(attributeSet, defaultStyle);

    }

    /**
     * 返回每个条所包含的模块(矩形)的个数(空模块+非空模块)
     * 如 : barCount=4  => rectCount=10
     */
    private int rectCountFor(int barCount) {
        // Each bar takes one slot and each of the barCount - 1 spaces between bars takes two, so 5
        // bars give 5 + 2*4 = 13 slots, with bars at indices 0, 3, 6, 9 and 12.
        return barCount * 3 - 2;
    }

    /**
     * Draws every slot with square corners, using the coordinates onDraw has just filled in; a
     * null canvas or array draws nothing.
     */
    private void drawBars(Canvas canvas, Bar[] bars) {
        if (canvas == null || bars == null) {
            return;
        }
        for (int i = 0; i < bars.length; i++) {
            Bar rect = bars[i];
            if (i % 3 == 0) {
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, barPaint);
            } else {
                canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, gapPaint);
            }
        }
    }

    private void initFromAttributes(AttributeSet attributeSet, int defaultStyle) {
        //TypedArray 从attributeSet里取值
        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.PlayingView, defaultStyle, 0);
        //取颜色
        barColor = a.getColor(0, barColor);
        //取条形个数
        barCount = a.getInt(1, barCount);
        //返回空的和非空的矩形个数
        barRectCount = rectCountFor(barCount);
        //创建一个包含barRectCount个元素的bar数组
        bars = new Bar[barRectCount];
        //初始化每个bar
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new Bar();
        }
        //取barRoundCorner
        barRoundCorner = a.getBoolean(2, barRoundCorner);
        // Recycled only after all three values have been read, because the TypedArray must not be
        // used afterwards.
        a.recycle();
        //创建barPaint
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.FILL);

        gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Gap slots use a fully transparent color, so they leave the background visible and only
        // the bar slots show.
        gapPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        gapPaint.setStyle(Paint.Style.FILL);

        random = new Random();
    }

    private void drawRoundBars(Canvas canvas, Bar[] bars) {
        if (canvas == null || bars == null) {
            return;
        }
        // The float-coordinate drawRoundRect overload exists from Lollipop on; the other branch
        // builds a RectF per slot to draw the same shape.
        if (AppUtils.isSdkAtLeast(VERSION_CODES.LOLLIPOP)) {
            for (int i = 0; i < bars.length; i++) {
                Bar rect = bars[i];
                if (i % 3 == 0) {
                    // A radius of half the slot width fully rounds both ends whenever the slot is
                    // at least as tall as it is wide.
                    canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom,
                            (rect.right - rect.left) / 2, (rect.right - rect.left) / 2, barPaint);
                } else {
                    canvas.drawRoundRect(rect.left, rect.top, rect.right, rect.bottom,
                            (rect.right - rect.left) / 2, (rect.right - rect.left) / 2, gapPaint);
                }
            }
        } else {
            for (int i = 0; i < bars.length; i++) {
                Bar rect = bars[i];
                if (i % 3 == 0) {
                    canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom),
                            (rect.right - rect.left) / 2, (rect.right - rect.left) / 2, barPaint);

                } else {
                    canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.right, rect.bottom),
                            (rect.right - rect.left) / 2, (rect.right - rect.left) / 2, gapPaint);
                }
            }
        }


    }

    public int getBarColor() {
        return barColor;
    }

    public int getBarCount() {
        return barCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /*条形个数不能小于1.*/
        if (barCount < 1) {
            throw new NumberFormatException("bar count cant be less than 1 !");
        }
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int barLayoutWidth = getWidth() - paddingLeft - paddingRight;//条形布局的宽度
        int barLayoutHeight = getHeight() - paddingTop - paddingBottom;//条形布局的高度
        // Both divisions are on ints, so fractions are dropped: a 100 px layout with 13 slots
        // gives 7 px slots and leaves 9 px unused on the right, and a 195 px height gives 9 px
        // segments.
        float barWidth = barLayoutWidth / barRectCount;//每个矩形的宽度
        float barHeightSpace = barLayoutHeight / 20;//布局高度分为20段, 每段的高度
        /*
         * 这里就是设置每个矩形的大小
         * 下标能被3整除的矩形是条形, 其余的是条形之间的空隙
         */
        for (int i = 0; i < bars.length; i++) {
            Bar rect = bars[i];
            rect.bottom = paddingTop + barLayoutHeight;//所有的矩形的底部都基于条形布局的底部
            rect.left = paddingLeft + i * barWidth;
            rect.right = rect.left + barWidth;
            if (i % 3 == 0) {//如果i能被3整除
                // nextInt(20) yields 0 to 19, so a bar always keeps at least one segment of
                // height; with 10 px segments, a draw of 7 puts the top 70 px down, leaving a 130
                // px bar in a 200 px layout.
                rect.top = paddingTop + random.nextInt(20) * barHeightSpace;//让条形布局的20段中,随机取某一个高度
            } else {
                rect.top = paddingTop;
            }
        }
        /*绘制每个条及矩形*/
        if (barRoundCorner) {
            drawRoundBars(canvas, bars);
        } else {
            drawBars(canvas, bars);
        }
        /*再次绘制.*/
        postInvalidateDelayed(200);
    }

    /**
     * 设置条形的颜色.
     */
    public void setBarColor(int color) {
        this.barColor = color;
        // onDraw paints with barPaint rather than barColor, so the paint itself must change for
        // the new color to show.
        this.barPaint.setColor(barColor);
    }

    /**
     * 设置条形的个数, 之前的条形条被清除重新创建.
     */
    public void setBarCount(int barCount) {
        this.barCount = barCount;
        this.barRectCount = rectCountFor(this.barCount);
        // The new slots start at zero and get real coordinates on the next onDraw, which
        // recomputes them from the view size.
        this.bars = new Bar[barRectCount];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new Bar();
        }
    }

    public void setBarRoundCorner(boolean barRoundCorner) {
        this.barRoundCorner = barRoundCorner;
    }

    /**
     * The edges of one slot in view pixel coordinates, rewritten on every onDraw.
     */
    private class Bar {
        float left;
        float top;
        float right;
        float bottom;
    }
}
