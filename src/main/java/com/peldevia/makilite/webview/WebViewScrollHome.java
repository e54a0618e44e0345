/*
 * Watches each touch gesture. On finger down it checks whether the page can scroll sideways and
 * tells the host fragment to turn the pager off if so. On finger up or cancel it always turns the
 * pager back on. Without a fragment from setFragment, touches pass straight through.
 */
package com.peldevia.makilite.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.makilite.fragments.HomeFragment;

/**
 * The news feed's web view. While a zoomed-in page is being panned sideways the main screen's
 * pager is locked (through HomeFragment.setViewPager), so the swipe moves the page, not the tab.
 */
public class WebViewScrollHome extends WebViewScroll {

    private HomeFragment fragment;

    public WebViewScrollHome(Context context) {
        super(context);
    }

    public WebViewScrollHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewScrollHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The page that hosts this view; its pull-to-refresh is set up by the page itself. */
    public void setFragment(HomeFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fragment != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // canScrollHorizontally(-1) or (1) is true when the content can move left or
                // right, as on a zoomed page. The pager then gets false, so the swipe stays in the
                // page.
                fragment.setViewPager(!(canScrollHorizontally(-1) || canScrollHorizontally(1)));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // CANCEL is included so the pager is never left locked when a parent view takes
                // over the gesture.
                fragment.setViewPager(true);
            }
        }
        // The event always goes on to WebView; this method only watches it.
        return super.onTouchEvent(event);
    }
}
