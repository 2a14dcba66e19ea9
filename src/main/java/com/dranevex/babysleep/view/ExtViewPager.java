/*
 * A ViewPager whose swiping can be switched off, either from a layout attribute or through
 * setEnablePaging. While paging is disabled, both touch hooks return false without calling the
 * parent, so the pager neither takes gestures from its children nor moves between pages.
 */
package com.dranevex.babysleep.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dranevex.babysleep.R;

public class ExtViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public ExtViewPager(Context context) {
        super(context);
        readAttributes(null);
    }

    public ExtViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // When attrs is null, as with the one-argument constructor, the value at index 0 falls
        // back to the current field value, which is true.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExtViewPager, 0, 0);
        pagingEnabled = a.getBoolean(0, pagingEnabled);
        a.recycle();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onInterceptTouchEvent(event) : this.pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled ? super.onTouchEvent(event) : this.pagingEnabled;
    }

    public void setEnablePaging(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
