/*
 * One-method callback interface taking the RecyclerView.ViewHolder whose row should start
 * dragging.
 */
package com.peldevia.makilite.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked by an adapter to start dragging one of its rows.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
