/*
 * Binds ModelMain rows from item_menu_main, with title, link text and icon set per position and
 * one title size shared by every row. Changing the size rebinds the whole list, so rows already on
 * screen resize.
 */
package com.peldevia.makilite.menu;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import java.util.ArrayList;

/** The menu page's rows: icon, title, and the link (hidden) that a tap reads back. */
public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ViewHolder> {

    private final ArrayList<ModelMain> items;
    /**
     * In sp, and applied to every title on each bind.
     */
    private int textSize = 16;

    public ItemRecyclerViewAdapter(ArrayList<ModelMain> items) {
        this.items = items;
    }

    /** The title size in sp. */
    public void setTextSizes(int size) {
        textSize = size;
        // Rebinds every visible row so it picks up the new size.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModelMain model = items.get(position);
        holder.title.setText(model.title);
        // Set on every bind, because a recycled row may still carry the size from before the last
        // change.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Stored in the row's link view so a tap handler can read the row's URL back from the
        // view.
        holder.link.setText(model.link);
        holder.icon.setImageDrawable(model.icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView link;
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            link = view.findViewById(R.id.link);
            icon = view.findViewById(R.id.icon);
        }
    }
}
