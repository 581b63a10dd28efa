/*
 * A ViewPager that ignores touch swipes and key paging, so pages change only through
 * setCurrentItem, which animates only between neighbouring pages.
 */
package com.galmedex.widget.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 可以禁止ViewPager页面滑动
 */
public final class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * 仅当目标页与当前页相邻时平滑滚动，否则直接跳转到指定页
     */
    @Override
    public void setCurrentItem(int page) {
        // From page 2, a request for page 3 differs by 1 and scrolls smoothly; a request for page
        // 5 jumps without animation.
        super.setCurrentItem(page, Math.abs(getCurrentItem() - page) == 1);
    }
    /**
     * 不拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves the whole gesture with the child views.
        return false;
    }
    /**
     * 不处理触摸事件，禁止手势滑动
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
    /**
     * 禁止按键导致的滑动
     */
    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        return false;
    }
}
