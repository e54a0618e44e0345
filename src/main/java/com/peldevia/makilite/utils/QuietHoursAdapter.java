/*
 * Shows a caller-owned list of quiet-hours intervals in a RecyclerView, each row with its name and
 * a from–to time string. Tapping a row opens a confirmation dialog, themed from preferences, that
 * removes the interval on OK. A long press removes it at once. Both removals and addItem change
 * the same list object passed to the constructor, which getQuietHoursList returns. The adapter
 * itself writes nothing to preferences.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.QuietHoursActivity;
import com.peldevia.makilite.lovely.LovelyStandardDialog;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class QuietHoursAdapter extends RecyclerView.Adapter<QuietHoursAdapter.ViewHolderBookmark> {

    /**
     * Each constructor stores itself here, and the row handlers notify this newest instance rather
     * than the adapter that created the row.
     */
    @SuppressLint("StaticFieldLeak")
    private static QuietHoursAdapter adapter;
    private Context context;
    private ArrayList<QuietHoursInterval> intervals;
    private LayoutInflater layoutInflater;

    public QuietHoursAdapter(Context context, ArrayList<QuietHoursInterval> intervals) {
        this.context = context;
        // The list is kept by reference, so the caller's list and this adapter see the same
        // additions and removals.
        this.intervals = intervals;
        layoutInflater = LayoutInflater.from(context);
        adapter = this;
    }

    public void addItem(QuietHoursInterval interval){
        intervals.add(interval);
        // Redraws every row rather than just the added one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return intervals.size();
    }

    /**
     * Returns the live list, reflecting every add and remove made through this adapter.
     */
    public ArrayList<QuietHoursInterval> getQuietHoursList(){
        return intervals;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBookmark holder, int position) {
        QuietHoursInterval interval = intervals.get(position);
        // Holders are reused across positions, so the interval is reset on each bind and the click
        // handlers act on the row currently shown.
        holder.interval = interval;
        holder.nameView.setText(interval.getName());
        String quietInterval = context.getString(R.string.interval_from_to, interval.getStartTime(), interval.getEndTime());
        holder.intervalView.setText(quietInterval);
        holder.bookmarkHolder.setOnClickListener(holder);
        holder.bookmarkHolder.setOnLongClickListener(holder);
    }

    @Override
    @NonNull
    public QuietHoursAdapter.ViewHolderBookmark onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderBookmark(layoutInflater.inflate(R.layout.hours_layout, parent, false));

    }

    /**
     * The holder is also the row's click and long-click listener, acting on whatever interval was
     * last bound to it.
     */
    class ViewHolderBookmark extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        QuietHoursInterval interval;
        RelativeLayout bookmarkHolder;
        TextView intervalView;

        ViewHolderBookmark(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            bookmarkHolder = itemView.findViewById(R.id.bookmarkHolder);
            intervalView = itemView.findViewById(R.id.interval);
        }

        @Override
        public void onClick(View v) {

            LovelyStandardDialog dialog = new LovelyStandardDialog(context);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The dark colours are used for any of three dark theme values, or when "auto_night"
            // is on and ThemeUtils reports night time; otherwise white and black are used.
            boolean darktheme = preferences.getString("themes_preference", "").equals("darktheme");
            boolean bluedark = preferences.getString("themes_preference", "").equals("bluegreydark");
            boolean mreddark = preferences.getString("themes_preference", "").equals("mreddark");
            boolean autotheme = preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(context);
            if (darktheme || bluedark || mreddark || autotheme) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);
                dialog.setButtonsColorRes(R.color.colorPrimary);
            } else {
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);
                dialog.setButtonsColorRes(R.color.black);
            }
            dialog.setTitle(context.getResources().getString(R.string.remove_interval));
            dialog.setMessage(context.getResources().getString(R.string.remove_interval_summary));
            dialog.setPositiveButton(R.string.ok, view -> {
                // ArrayList.remove(Object) drops the first element equal to this holder's
                // interval.
                intervals.remove(interval);
                adapter.notifyDataSetChanged();
                Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
                // Once the list is empty, the recycler is hidden and the activity's empty layout
                // is shown through the activity's static view fields.
                if (getItemCount() == 0){
                    QuietHoursActivity.hours_recycler.setVisibility(View.GONE);
                    QuietHoursActivity.empty_layout.setVisibility(View.VISIBLE);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }

        @Override
        public boolean onLongClick(View v) {
            // Removes without showing any dialog.
            intervals.remove(interval);
            adapter.notifyDataSetChanged();
            Toasty.info(context, context.getResources().getString(R.string.removed), Toast.LENGTH_LONG, true).show();
            // Returning true consumes the long press, so no click, and therefore no dialog,
            // follows it.
            return true;
        }
    }
}
