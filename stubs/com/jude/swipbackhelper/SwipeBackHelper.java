/*
 * Stand-in for the SwipeBackHelper library (com.jude.swipbackhelper), which no registry serves:
 * a swipe from the screen's left edge drags the activity aside and finishes it. Only the members
 * the app calls.
 */
package com.jude.swipbackhelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

public class SwipeBackHelper {
    private static final WeakHashMap<Activity, SwipeBackPage> PAGES = new WeakHashMap<>();

    public static void onCreate(Activity activity) {
        getCurrentPage(activity);
    }

    /** Puts the activity's content into the swipe layout, once its views exist. */
    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = getCurrentPage(activity);
        if (page.layout != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) return;
        View content = decor.getChildAt(0);
        decor.removeView(content);
        page.layout = new SwipeBackLayout(activity, page);
        page.layout.addView(content);
        decor.addView(page.layout);
    }

    public static void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }

    /**
     * This creates a page on demand when none is stored, so calling it before onCreate works in
     * this stub; the library throws instead and asks for onCreate first.
     */
    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            PAGES.put(activity, page);
        }
        return page;
    }
}
