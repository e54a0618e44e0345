/*
 * Feeds every touch that the RecyclerView sees into a GestureDetector. For a tap over a row, it
 * reports that row and its adapter position. Long presses are reported from the detector's
 * callback, with the row found from the press location. It never claims the touch stream, so
 * scrolling and the rows' own touch handling keep working.
 */
package com.peldevia.makilite.menu;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on the rows of a RecyclerView with the row's view and position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Makes the detector's onTouchEvent return true for the up event of a tap, which
                // is how onInterceptTouchEvent tells a tap from other events.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is found from where the finger is held down, at the moment the long
                // press fires.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // NO_POSITION means the row is being removed or is not yet laid out, so such a
                    // press is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        RecyclerItemClickListener.this.listener.onItemLongClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false leaves the gesture with the RecyclerView, so onTouchEvent here is never
        // called.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
