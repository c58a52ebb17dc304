/*
 * A ViewPager whose swipe paging is switched off by default: while noScroll is true, touch
 * handling declines every event, and every setCurrentItem call ends in a jump without animation.
 */
package com.rennoren.qss.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 禁止滑动的viewpager
 */

public class NoScrollViewPager extends ViewPager {

    /**
     * Starts true, so swiping stays blocked until setNoScroll(false) is called.
     */
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll){
            return false;
        }
        else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets touches reach the child pages instead of being taken for
        // paging.
        if (noScroll){
            return false;
        }
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
        // The two-argument call first moves with the caller's choice of animation, then the
        // one-argument override moves again with animation off.
        setCurrentItem(item);
    }

    // 切换页面时总是不带滑动动画
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
