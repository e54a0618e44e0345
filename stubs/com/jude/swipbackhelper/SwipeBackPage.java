/*
 * Stand-in for the SwipeBackHelper library's page settings (com.jude.swipbackhelper): whether one
 * activity answers the swipe-back gesture. Only the members the app calls.
 */
package com.jude.swipbackhelper;

import android.app.Activity;

public class SwipeBackPage {
    final Activity activity;
    SwipeBackLayout layout;
    boolean enabled = true;
    /** The left strip, as a share of the width, where a swipe may start. */
    final float edgePercent = 0.1f;
    /** The share of the width beyond which releasing finishes the activity. */
    final float closePercent = 0.3f;
    /**
     * The edge share, close share and scrim colour are fixed in this stub, while the library lets
     * callers change them with setters.
     */
    final int scrimColor = 0x99000000;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        enabled = enable;
        return this;
    }

    int edgeWidth(int width) {
        return (int) (width * edgePercent);
    }
}
