/*
 * Lets the user keep a list of quiet-hour intervals, stored in preferences under the key
 * "quiet_hours_keywords" and shown in a RecyclerView through QuietHoursAdapter. onCreate loads the
 * stored list into the adapter. The floating button opens a TimePickerDialog, and its onTimeSet
 * callback formats a start and end time and appends a new interval to the adapter. The adapter's
 * list is written back to preferences in both onPause and onDestroy. The recycler and the
 * empty-state layout are held in public static fields; onCreate and onTimeSet decide which of the
 * two is visible, and onDestroy releases them.
 */
package com.peldevia.makilite.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.timepicker.time.RadialPickerLayout;
import com.peldevia.makilite.timepicker.time.TimePickerDialog;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursAdapter;
import com.peldevia.makilite.utils.QuietHoursInterval;
import com.peldevia.makilite.utils.ThemeUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;

public class QuietHoursActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Replaced from preferences in onCreate and again in onResume; the adapter is handed whichever
     * list object exists when onCreate builds it.
     */
    private ArrayList<QuietHoursInterval> listOfIntervals = new ArrayList<>();
    QuietHoursAdapter hoursAdapter;

    PreferencesUtility preferencesUtility;

    public static RecyclerView hours_recycler;
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout empty_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setSettingsTheme(this, this);

        setContentView(R.layout.activity_favorites);
        Methods.setSettings(this);

        Methods.initSwipeBack(this);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferencesUtility = new PreferencesUtility();

        FloatingActionButton fab = findViewById(R.id.fab);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar goes black only when the auto_night preference is on and ThemeUtils also
        // reports that it is currently night time.
        if (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }

        // keep_screen defaults to true, so the screen stays on unless the user has switched the
        // preference off.
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // If anything in this block throws, the exception is swallowed and the remaining steps are
        // skipped, so hoursAdapter and hours_recycler keep whatever they held before.
        try {
            listOfIntervals = PreferencesUtility.getHoursIntervals(this, "quiet_hours_keywords");
            hours_recycler = findViewById(R.id.pins_recyclerView);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            hours_recycler.setLayoutManager(layoutManager);
            hoursAdapter = new QuietHoursAdapter(this, listOfIntervals);
            hours_recycler.setAdapter(hoursAdapter);
        } catch (Exception e) {
        }

        fab.setOnClickListener(v -> {

            Calendar calendar = Calendar.getInstance();
            // The picker opens at the current hour and minute, and the chosen range comes back
            // through onTimeSet on this activity.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    QuietHoursActivity.this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), false);
            // Shown through the framework FragmentManager returned by getFragmentManager, not the
            // AndroidX one.
            timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
        });

        empty_layout = findViewById(R.id.empty_layout);

        // Exactly one of the list and the empty placeholder is visible: with zero stored intervals
        // the placeholder shows, otherwise the list.
        if (hoursAdapter.getItemCount() == 0) {
            hours_recycler.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            hours_recycler.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // onPause has already saved the list by the time onDestroy runs; this second save is
            // wrapped so that a failure does not stop the swipe-back cleanup below.
            PreferencesUtility.saveHoursIntervals(hoursAdapter.getQuietHoursList(), this, "quiet_hours_keywords");
        } catch (Exception e) {
        }

        SwipeBackHelper.onDestroy(this);
        // Lets go of the static views, unless a newer screen has taken them over.
        if (empty_layout == findViewById(R.id.empty_layout)) {
            hours_recycler = null;
            empty_layout = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persists on every pause, so intervals added through the picker are stored before the
        // activity can be destroyed.
        PreferencesUtility.saveHoursIntervals(hoursAdapter.getQuietHoursList(), this, "quiet_hours_keywords");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigns only the field; the adapter keeps the list it was given in onCreate.
        listOfIntervals = PreferencesUtility.getHoursIntervals(this, "quiet_hours_keywords");
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int endHourOfDay, int endMinute) {

        // Each part is zero-padded to two digits: hourOfDay 7 and minute 5 give "07" and "05",
        // while 22 and 30 pass through unchanged, so the start reads "07:05" or "22:30".
        final String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
        final String min = minute < 10 ? "0" + minute : String.valueOf(minute);

        final String hour_end = endHourOfDay < 10 ? "0" + endHourOfDay : String.valueOf(endHourOfDay);
        final String min_end = endMinute < 10 ? "0" + endMinute : String.valueOf(endMinute);

        String start_time = hour + ":" + min;
        String end_time = hour_end + ":" + min_end;

        Toasty.success(QuietHoursActivity.this, getString(R.string.done), Toast.LENGTH_LONG, false).show();
        // The new interval is labelled with the quiet_hour string and goes to the adapter only; it
        // reaches preferences on the next onPause or onDestroy.
        hoursAdapter.addItem(new QuietHoursInterval(getString(R.string.quiet_hour), start_time, end_time));

        // After an add the list can no longer be empty, so the recycler is shown and the
        // placeholder hidden.
        hours_recycler.setVisibility(View.VISIBLE);
        empty_layout.setVisibility(View.GONE);
    }
}
