/*
 * Stand-in for the SwipeBackHelper library's page settings (com.jude.swipbackhelper): how one
 * activity answers the swipe-back gesture.
 */
package com.jude.swipbackhelper;

import android.app.Activity;

public class SwipeBackPage {
    final Activity activity;
    SwipeBackLayout layout;
    boolean enabled = true;
    int edgeSize = -1;
    float edgePercent = 0.1f;
    float sensitivity = 0.5f;
    float closePercent = 0.3f;
    int scrimColor = 0x99000000;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        enabled = enable;
        return this;
    }

    /** The width, in pixels, of the edge strip where a swipe may start. */
    public SwipeBackPage setSwipeEdge(int size) {
        edgeSize = size;
        return this;
    }

    /** The edge strip as a share of the screen width (used when no pixel size is set). */
    public SwipeBackPage setSwipeEdgePercent(float percent) {
        edgePercent = percent;
        return this;
    }

    /** 0 to 1: higher starts the drag after a shorter move. */
    public SwipeBackPage setSwipeSensitivity(float value) {
        sensitivity = value;
        return this;
    }

    /** The share of the width beyond which releasing finishes the activity. */
    public SwipeBackPage setClosePercent(float percent) {
        closePercent = percent;
        return this;
    }

    public SwipeBackPage setScrimColor(int color) {
        scrimColor = color;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        return this;
    }

    int edgeWidth(int width) {
        return edgeSize >= 0 ? edgeSize : (int) (width * edgePercent);
    }
}
