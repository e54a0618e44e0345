/*
 * Runs the quiet hours editor end to end. The floating button opens a range time picker dialog,
 * both clocks are set, and confirming adds one interval. Pausing the controller makes the activity
 * store its list, which is read back through PreferencesUtility under quiet_hours_keywords.
 * Tapping the first row and confirming removes the interval, leaving the empty view visible.
 * EditorViews supplies the looper idling, view lookup and dialog button helpers.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.timepicker.time.RadialPickerLayout;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuietHoursActivityTest {

    @SuppressWarnings("deprecation")
    private static void set(TimePicker picker, int hour, int minute) {
        // The hour is in 24-hour form, so 22 and 5 here become the stored "22:05".
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    @Test
    public void rangePickerAddsAPaddedIntervalThatIsSavedAndRemovable() {
        ActivityController<QuietHoursActivity> controller = Robolectric.buildActivity(QuietHoursActivity.class).setup();
        QuietHoursActivity activity = controller.get();

        activity.findViewById(R.id.fab).performClick();
        EditorViews.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("Timepickerdialog")).getDialog();
        RadialPickerLayout range = EditorViews.find(dialog.getWindow().getDecorView(), RadialPickerLayout.class);
        // Both TimePickers share one parent: child 0 is the start clock and child 1 the end clock.
        // They are reached through the parent of the first TimePicker inside the range layout.
        ViewGroup clocks = (ViewGroup) EditorViews.find(range, TimePicker.class).getParent();
        // On opening only the "From" clock shows.
        assertEquals(View.GONE, clocks.getChildAt(1).getVisibility());
        set((TimePicker) clocks.getChildAt(0), 22, 5);
        set((TimePicker) clocks.getChildAt(1), 7, 30);
        // The positive button commits both clocks; idling then runs the posted dismissal and list
        // update.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditorViews.idle();

        // The intervals are stored on pause, so the list is read only after controller.pause().
        controller.pause();
        ArrayList<QuietHoursInterval> saved = PreferencesUtility.getHoursIntervals(activity, "quiet_hours_keywords");
        assertEquals(1, saved.size());
        // Times are zero-padded to two digits, so 7 and 30 are stored as "07:30". An end earlier
        // than the start is kept as given.
        assertEquals("22:05", saved.get(0).getStartTime());
        assertEquals("07:30", saved.get(0).getEndTime());
        // Intervals added from the picker get this fixed default name.
        assertEquals("Quiet hour", saved.get(0).getName());

        RecyclerView list = activity.findViewById(R.id.pins_recyclerView);
        // Row 0 is the only interval; tapping it asks for confirmation and OK removes it, which
        // brings back the empty layout.
        EditorViews.row(list, 0).performClick();
        EditorViews.press("OK");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }
}
