/*
 * A DialogFragment whose dialog holds a fresh RadialPickerLayout with OK and Cancel buttons. OK
 * reads the range and calls back, while Cancel only closes. The callback and the initial values
 * are plain fields set by newInstance, which is the way to create the dialog.
 */
package com.peldevia.makilite.timepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Asks for a time range, a start and an end time, and hands both to the listener on OK.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener callback;
    private int initialHour;
    private int initialMinute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RadialPickerLayout layout = new RadialPickerLayout(getActivity(), initialHour, initialMinute, is24HourMode);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) {
                        int[] range = layout.getRange();
                        callback.onTimeSet(layout, range[0], range[1], range[2], range[3]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
