/*
 * Extends ViewPager with a flag that, while off, makes it ignore touches entirely so pages cannot
 * be swiped. The flag starts on and changes only through setPagingEnabled.
 */
package com.peldevia.makibase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager; swiping between pages can be switched off while a page needs the
 * gestures itself.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private SharedPreferences preferences;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While off, it never intercepts, so every gesture reaches the child views of the current
        // page.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Also refuses touches delivered to the pager itself, so no drag can start while off.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
