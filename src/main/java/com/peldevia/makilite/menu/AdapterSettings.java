/*
 * Binds a list of ModelSettings to rows inflated from settings_item, setting each row's title text
 * and icon drawable from the item at that position.
 */
package com.peldevia.makilite.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import java.util.ArrayList;

/**
 * Shows the settings home rows, each with its icon and title.
 */
public class AdapterSettings extends RecyclerView.Adapter<AdapterSettings.ViewHolder> {
    /**
     * Held by reference: a caller that changes this list must then notify the adapter.
     */
    private final ArrayList<ModelSettings> items;

    public AdapterSettings(ArrayList<ModelSettings> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModelSettings item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageDrawable(item.getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two views once per row, so rebinding a recycled row does no view-tree search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.settings_icon);
            title = view.findViewById(R.id.settings_title);
        }
    }
}
