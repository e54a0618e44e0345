/*
 * Edits the stored list of blocked-hour intervals. onCreate loads them into a BlockedHoursAdapter,
 * and the button runs a start-time picker that opens an end-time picker handled by
 * LockDurationDialog. onPause writes the adapter's list back under KEY. The list and empty views
 * swap as the adapter's item count crosses zero.
 */
package com.peldevia.makilite.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.datetime.TimePickerExtKt;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.BlockedHoursAdapter;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.Calendar;
import java.util.Locale;

import app.block.dialog.LockDurationDialog;
import kotlin.Unit;

/**
 * Lists the blocked-hour intervals stored under "blocked_hours_keywords", in which the launcher
 * shows the lock screen. The button asks for a start time, then an end time and a reason.
 */
public class ExpressBlockerActivity extends AppCompatActivity {

    /**
     * Preference key read in onCreate and written in onPause; both calls must use the same key for
     * edits to persist.
     */
    static final String KEY = "blocked_hours_keywords";

    public BlockedHoursAdapter adapter;

    /**
     * Static, so they hold the views of the most recently created instance; both are set in
     * onCreate.
     */
    public static RecyclerView hours_recycler;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout empty_layout;

    /** "HH:mm", the form the launcher and the background check compare with the clock. */
    public static String formatTime(Context context, Calendar calendar) {
        // Gives zero-padded 24-hour time; for example 7:05 pm gives "19:05". Locale.US keeps ASCII
        // digits whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setSettingsTheme(this, this);
        setContentView(R.layout.activity_favorites);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // With auto_night on, the toolbar is painted black during night time as ThemeUtils judges
        // it.
        if (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }
        // keep_screen defaults to on, so the screen stays awake unless the user turns it off.
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        hours_recycler = findViewById(R.id.pins_recyclerView);
        empty_layout = findViewById(R.id.empty_layout);
        hours_recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the intervals saved under KEY and from then on owns the list
        // that onPause saves.
        adapter = new BlockedHoursAdapter(this, PreferencesUtility.getHoursIntervals(this, KEY));
        hours_recycler.setAdapter(adapter);
        // Adding an interval shows the list in place of the empty view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only onChanged is overridden, so the views swap only on full data-set change
                // notifications, not on item-range ones.
                showList(adapter.getItemCount() > 0);
            }
        });
        // Sets the first state, since the observer fires only on later changes; an empty stored
        // list shows the empty layout.
        showList(adapter.getItemCount() > 0);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> pickStart());
    }

    private void showList(boolean show) {
        hours_recycler.setVisibility(show ? View.VISIBLE : View.GONE);
        empty_layout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void pickStart() {
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.from, null);
        // The callback gets the chosen start as a Calendar and returns Unit because the picker
        // takes a Kotlin function.
        TimePickerExtKt.timePicker(dialog, null, false, true, (d, start) -> {
            pickEnd(start);
            return Unit.INSTANCE;
        });
        dialog.show();
    }

    private void pickEnd(Calendar start) {
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.to, null);
        // The start is passed both as the picker's initial time and to LockDurationDialog, which
        // receives the chosen end time.
        TimePickerExtKt.timePicker(dialog, start, false, true, new LockDurationDialog(this, start));
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps edits made here when the user leaves or rotates the screen,
        // or when the process is later killed.
        PreferencesUtility.saveHoursIntervals(adapter.getQuietHoursList(), this, KEY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwards the lifecycle to SwipeBackHelper, matching the onDestroy forwarding above and
        // the setup in onCreate.
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
