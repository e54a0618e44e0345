/*
 * Stand-in for the SwipeBackHelper library's layout (com.jude.swipbackhelper): holds the
 * activity's content and moves it with a swipe that starts at the left edge.
 */
package com.jude.swipbackhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
class SwipeBackLayout extends FrameLayout {
    private final SwipeBackPage page;
    private final int touchSlop;
    private float downX;
    private boolean tracking;
    private boolean dragging;

    SwipeBackLayout(Context context, SwipeBackPage page) {
        super(context);
        this.page = page;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!page.enabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = downX <= page.edgeWidth(getWidth());
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && ev.getX() - downX > touchSlop) dragging = true;
                break;
            default:
                tracking = false;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!dragging || content == null) return super.onTouchEvent(ev);
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                tracking = false;
                // Whether the page closes depends only on drag distance past closePercent of the
                // width; the library's layout also closes on a fast rightward fling.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() * page.closePercent) {
                    content.animate().translationX(getWidth()).setDuration(150)
                            .withEndAction(() -> {
                                page.activity.finish();
                                page.activity.overridePendingTransition(0, 0);
                            }).start();
                } else {
                    content.animate().translationX(0).setDuration(150).start();
                }
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View content = content();
        if (content != null && content.getTranslationX() > 0) {
            float shown = 1f - content.getTranslationX() / Math.max(1, getWidth());
            int alpha = (int) (Color.alpha(page.scrimColor) * shown);
            // Only a scrim is drawn behind the moved content; the library's layout also draws an
            // edge shadow beside it.
            canvas.drawColor((alpha << 24) | (page.scrimColor & 0xFFFFFF));
        }
        super.dispatchDraw(canvas);
    }
}
