/*
 * Runs when the end-time picker is confirmed, and holds the start time chosen in the earlier
 * picker. It reads the end time from the picker and stores both times in one edit. It then passes
 * both times, as hour and minute pairs, to updateAutoNightSummary.
 */
package app.settings.prefs;

import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;

import kotlin.Pair;

/**
 * Confirms the end of the auto-night hours: saves the start and end times as "HHmm" and shows
 * them in the auto_night summary.
 */
public final class EndTimeConfirmListener implements View.OnClickListener {
    private final SpecialSettingsFragment fragment;
    private final int startHour;
    private final int startMinute;
    private final MaterialTimePicker picker;

    public EndTimeConfirmListener(SpecialSettingsFragment fragment, int startHour, int startMinute, MaterialTimePicker picker) {
        this.fragment = fragment;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        // The picker reports the hour in 24-hour form, 0 to 23, whatever format it displays.
        int endHour = picker.getHour();
        int endMinute = picker.getMinute();
        // Both keys go into one editor, so they are committed together; apply writes them to disk
        // in the background.
        SpecialSettingsFragment.getPreferences(fragment).edit()
                .putString("startTime", SpecialSettingsFragment.formatTime(fragment, startHour, startMinute))
                .putString("endTime", SpecialSettingsFragment.formatTime(fragment, endHour, endMinute))
                .apply();
        // The summary is given the raw numbers, not the stored strings.
        fragment.updateAutoNightSummary(new Pair<>(startHour, startMinute), new Pair<>(endHour, endMinute));
    }
}
