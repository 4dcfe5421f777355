/*
 * ViewPager whose gestures setSwipeAble(false) turns off: both touch handlers then return false
 * without calling super, so swipes never change the page and setCurrentItem remains the way to
 * switch.
 */
package com.teldera.salescentre.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的 ViewPager，关闭后只能通过代码切换页面。
 */
public class NonSwipeAbleViewPager extends ViewPager {

    private boolean mSwipeAble = true;

    public NonSwipeAbleViewPager(Context context) {
        super(context);
    }

    public NonSwipeAbleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeAble(boolean swipeAble) {
        mSwipeAble = swipeAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is on, the pager decides as usual.
        return mSwipeAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeAble && super.onTouchEvent(ev);
    }
}
