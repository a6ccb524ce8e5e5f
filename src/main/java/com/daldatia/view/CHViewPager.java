/*
 * A ViewPager whose swipe handling can be turned off with setScroll.
 */
package com.daldatia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止手势左右滑动的 ViewPager
 */
public class CHViewPager extends ViewPager {

    /**
     * Starts true, so paging works as normal until setScroll(false) is called.
     */
    private boolean isScroll = true;

    public CHViewPager(Context context) {
        super(context);
    }

    public CHViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false stops swiping between pages; setCurrentItem still works.
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off it neither intercepts nor handles touches, so child views still get
        // them and a swipe doesn't change the page.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScroll && super.onTouchEvent(ev);
    }
}
