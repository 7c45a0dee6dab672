/*
 * Overrides only touch interception; paging and everything else come from ViewPager unchanged.
 */
package com.library.android.ui.photo.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.library.android.widget.utils.log.WidgetLogger;

/**
 * 图片浏览用的 ViewPager：页内的图片缩放时，多指手势可能让 ViewPager 的拦截判断抛出
 * IllegalArgumentException（pointerIndex out of range），此处吞掉该异常并不拦截。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The intercept check reports false and logs a warning, so the gesture keeps going to
            // the page's child view instead of crashing.
            WidgetLogger.w("HackyViewPager", "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }

}
