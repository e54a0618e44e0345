/*
 * Backs a list of donation options in which one row is selected, drawn as a radio button beside a
 * title and an icon. selectedPosition is the only shared state: tapping a row's radio button or
 * label stores that row's position in it and redraws every row. getView then checks only the row
 * whose position matches, and getSelectedItem turns the stored position into the product id of
 * that row's SkuDetails.
 */
package com.peldevia.makilite.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldevia.makilite.R;

import java.util.ArrayList;

public class GridListAdapter extends BaseAdapter {

    private ArrayList<Donation> arrayList;
    private LayoutInflater inflater;
    /**
     * Starts at the first row, so an item is already selected before any tap; with 0 here,
     * getSelectedItem needs a non-empty list.
     */
    private int selectedPosition = 0;

    public GridListAdapter(Context context, ArrayList<Donation> arrayList) {
        this.arrayList = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Reads the position from the tag set in getView, so one handler serves both the radio button
     * and the label.
     */
    private void itemCheckChanged(View v) {
        selectedPosition = (Integer) v.getTag();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With three donations and the second one tapped, selectedPosition is 1 and the second
     * donation's productId is returned.
     */
    public String getSelectedItem() {
        if (selectedPosition != -1) {
            return arrayList.get(selectedPosition).skuDetails.productId;
        }
        return "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the ViewHolder stored as the recycled row's tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.donation_list_item, parent, false);
            holder.label = convertView.findViewById(R.id.label);
            holder.radioButton = convertView.findViewById(R.id.radio_button);
            holder.thumbnail = convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(arrayList.get(position).title);
        holder.radioButton.setChecked(position == selectedPosition);
        // Tags are rewritten on every call because a recycled row may now show a different
        // position.
        holder.radioButton.setTag(position);
        holder.label.setTag(position);
        holder.radioButton.setOnClickListener(view -> itemCheckChanged(view));
        holder.thumbnail.setImageResource(arrayList.get(position).getDrawable());
        holder.label.setOnClickListener(view -> itemCheckChanged(view));

        return convertView;
    }

    class ViewHolder {
        private TextView label;
        private ImageView thumbnail;
        private RadioButton radioButton;
    }
}
