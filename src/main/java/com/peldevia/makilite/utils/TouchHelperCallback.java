/*
 * Configures ItemTouchHelper for a list whose adapter implements TouchHelperAdapter: a long press
 * starts a drag, each drag step is forwarded to the adapter as a position move, and rows
 * implementing TouchHelperViewHolder are highlighted on pickup and cleared on release. Swipe is
 * switched off in isItemViewSwipeEnabled, while the movement flags and drawing code still define
 * how a swipe would look.
 */
package com.peldevia.makilite.utils;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TouchHelperCallback extends ItemTouchHelper.Callback {

    private final TouchHelperAdapter mAdapter;
    public static final float ALPHA_FULL = 1.0f;

    public TouchHelperCallback(TouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Drag is up and down for every row; sideways swipe flags are given to every row except
        // position 0.
        int swipeFlags = 0;
        if (viewHolder.getAdapterPosition() == 0) {
            swipeFlags = 0;
        } else {
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }

        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Moves only between rows of the same view type; the adapter gets the current positions,
        // and returning true keeps the drag going from the new spot.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Called with a holder on pickup; on return to idle the holder may be null, so the reset
        // lives in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchHelperViewHolder) {
                TouchHelperViewHolder itemViewHolder =
                        (TouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // A swipe is drawn here: the row follows dX and fades linearly with distance, e.g. a width
        // of 1000 and dX of -250 give alpha 0.75, and a full-width swipe gives 0; other states use
        // the default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the row out as it is swiped away
            float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState,
                    isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Alpha is restored because a recycled row would otherwise keep the swipe fade.
        viewHolder.itemView.setAlpha(ALPHA_FULL);
        if (viewHolder instanceof TouchHelperViewHolder) {
            TouchHelperViewHolder itemViewHolder =
                    (TouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
