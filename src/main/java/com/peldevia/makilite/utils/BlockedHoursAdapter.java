/*
 * Shows a list of quiet-hours intervals in a RecyclerView, binding each interval's name and
 * start–end text into a row and letting the user delete it. The adapter keeps the caller's
 * ArrayList as its data, so addItem, the removals in the view holder and getQuietHoursList all act
 * on that one list. A tap asks for confirmation in a dialog colored from the saved theme, while a
 * long press deletes at once. When a confirmed delete leaves the list empty, the static views on
 * ExpressBlockerActivity are switched to show the empty layout.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.ExpressBlockerActivity;
import com.peldevia.makilite.lovely.LovelyStandardDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class BlockedHoursAdapter extends RecyclerView.Adapter<BlockedHoursAdapter.ViewHolderBookmark> {

    private Context context;
    private ArrayList<QuietHoursInterval> intervals;
    private LayoutInflater layoutInflater;
    @SuppressLint("StaticFieldLeak")
    private static BlockedHoursAdapter adapter;

    public BlockedHoursAdapter(Context context, ArrayList<QuietHoursInterval> intervals) {
        this.context = context;
        this.intervals = intervals;
        this.layoutInflater = LayoutInflater.from(context);
        adapter = this;
    }

    /**
     * Appends to the end and redraws the whole list rather than notifying a single insertion.
     */
    public void addItem(QuietHoursInterval quietHoursInterval) {
        intervals.add(quietHoursInterval);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.intervals.size();
    }

    /**
     * Returns the live list, not a copy, so the caller sees every add and removal made through
     * this adapter.
     */
    public ArrayList<QuietHoursInterval> getQuietHoursList() {
        return intervals;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBookmark viewHolderBookmark, int position) {
        // Stores the bound interval on the holder so the click handlers remove this object by
        // equality, not by a position that may have shifted since binding.
        QuietHoursInterval interval = this.intervals.get(position);
        viewHolderBookmark.interval = interval;
        viewHolderBookmark.name.setText(interval.getName());
        viewHolderBookmark.thumbnail.setImageResource(R.drawable.lock_clock_variant);
        // The interval_from_to string resource receives the start and end time as its two format
        // arguments.
        String intervalText = context.getString(R.string.interval_from_to, interval.getStartTime(), interval.getEndTime());
        viewHolderBookmark.intervalText.setText(intervalText);
        // The holder itself serves as both listeners; it reads its interval field when clicked, so
        // it acts on whatever row it was last bound to.
        viewHolderBookmark.bookmarkHolder.setOnClickListener(viewHolderBookmark);
        viewHolderBookmark.bookmarkHolder.setOnLongClickListener(viewHolderBookmark);
    }

    @NonNull
    @Override
    public ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolderBookmark(this.layoutInflater.inflate(R.layout.hours_layout, viewGroup, false));
    }

    /**
     * Non-static inner class, so its handlers can reach the adapter's context and intervals list.
     */
    class ViewHolderBookmark extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        RelativeLayout bookmarkHolder; //content layout
        TextView name, intervalText;
        ImageView thumbnail;
        QuietHoursInterval interval;

        ViewHolderBookmark(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.bookmarkHolder = itemView.findViewById(R.id.bookmarkHolder);
            this.intervalText = itemView.findViewById(R.id.interval);
        }

        @Override
        public void onClick(View view) {
            final LovelyStandardDialog dialog = new LovelyStandardDialog(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The dark palette is used when the theme preference is one of three dark values, or
            // when auto_night is on and ThemeUtils reports night time. A missing preference reads
            // as "" and gets the light palette unless auto night applies.
            boolean darktheme = preferences.getString("themes_preference", "").equals("darktheme");
            boolean bluegreydark = preferences.getString("themes_preference", "").equals("bluegreydark");
            boolean reddark = preferences.getString("themes_preference", "").equals("mreddark");
            if (darktheme || bluegreydark || reddark || (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(context))) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);
                dialog.setButtonsColorRes(R.color.colorPrimary);
            }
            else {
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);
                dialog.setButtonsColorRes(R.color.black);
            }
            dialog.setTitle(context.getResources().getString(R.string.remove_interval));
            dialog.setMessage(context.getResources().getString(R.string.remove_interval_summary));
            dialog.setPositiveButton(R.string.ok, view1 -> {
                // remove(Object) deletes only the first interval equal to this one; if none
                // matches, the list is unchanged but the toast still shows.
                intervals.remove(interval);
                adapter.notifyDataSetChanged();
                Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
                // Only the confirmed path toggles the empty layout; these are static fields on
                // ExpressBlockerActivity, so they must be assigned before the dialog is confirmed.
                if (getItemCount() == 0){
                    ExpressBlockerActivity.hours_recycler.setVisibility(View.GONE);
                    ExpressBlockerActivity.empty_layout.setVisibility(View.VISIBLE);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press deletes without a dialog and without switching to the empty layout;
            // returning true consumes the event so onClick does not also fire.
            intervals.remove(interval);
            adapter.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            return true;
        }
    }
}
