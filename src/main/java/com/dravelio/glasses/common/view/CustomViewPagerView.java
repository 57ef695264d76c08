/*
 * A ViewPager whose swiping can be switched off. While pagingEnabled is false, both touch hooks
 * return false, so the pager neither intercepts nor consumes touches. While it is true, they defer
 * to ViewPager, and any exception the base handling throws is swallowed and reported as false.
 */
package com.dravelio.glasses.common.view;

import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPagerView extends ViewPager {
    /**
     * Starts true, so paging works until setPagingEnabled(false) is called. Being public, it can
     * also be written directly.
     */
    public boolean pagingEnabled = true;

    public CustomViewPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!this.pagingEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception unused) {
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!this.pagingEnabled) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception unused) {
            return false;
        }
    }
}
