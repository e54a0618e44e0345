/* Stand-in for chrisbanes PhotoView (com.github.chrisbanes:PhotoView, served only by JitPack): pinch
 * and double-tap zoom with panning of an ImageView, and a tap listener. Only the members the app calls. */
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles between fit and 2x, where the library steps through its
                // medium and maximum scales.
                zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) pan(-dx, -dy);
                return scale > 1f;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Scales the view about the focus point (in the view's own coordinates), between fit and MAX_SCALE. */
    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float qx = focusX - imageView.getWidth() / 2f;
        float qy = focusY - imageView.getHeight() / 2f;
        imageView.setTranslationX(imageView.getTranslationX() + qx * (scale - newScale));
        imageView.setTranslationY(imageView.getTranslationY() + qy * (scale - newScale));
        scale = newScale;
        // Scales and moves the whole view with setScaleX and translation, where the library
        // transforms the image matrix inside a fixed view.
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        pan(0, 0);
    }

    /** Moves the zoomed view, keeping its edges over the frame. */
    private void pan(float dx, float dy) {
        float maxX = imageView.getWidth() * (scale - 1f) / 2f;
        float maxY = imageView.getHeight() * (scale - 1f) / 2f;
        imageView.setTranslationX(Math.max(-maxX, Math.min(maxX, imageView.getTranslationX() + dx)));
        imageView.setTranslationY(Math.max(-maxY, Math.min(maxY, imageView.getTranslationY() + dy)));
    }
}
