/*
 * Adds two quiet-hour intervals through the blocker's dialogs and checks how they are stored.
 * addInterval clicks the add button, answers two time-picker dialogs in order, start then end,
 * then types a name into the next dialog and confirms. pick() sets the picker of whichever
 * MaterialDialog is latest, so the calls must follow the order in which the dialogs appear.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExpressBlockerActivityTest {

    /**
     * The hour and minute setters used below are deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private static void pick(int hour, int minute) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = EditorViews.find(dialog.getView(), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // Pressing the positive action accepts the time, and idling lets the next dialog appear
        // before the next lookup.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        EditorViews.idle();
    }

    private static void addInterval(ExpressBlockerActivity activity, int from, int to, String reason) {
        activity.findViewById(R.id.fab).performClick();
        EditorViews.idle();
        pick(from, 0);
        // The end minute is always 15, so an end hour of 17 becomes 17:15.
        pick(to, 15);
        EditorViews.find(EditorViews.latestDialog(), EditText.class).setText(reason);
        EditorViews.press("OK");
    }

    @Test
    public void intervalsAreSavedUnderTheKeyTheLauncherReads() {
        ActivityController<ExpressBlockerActivity> controller = Robolectric.buildActivity(ExpressBlockerActivity.class).setup();
        ExpressBlockerActivity activity = controller.get();

        // A blank name is expected to be replaced by the default name Blocked hour. The interval
        // from 21 to 6 crosses midnight and is kept as given.
        addInterval(activity, 9, 17, " ");
        addInterval(activity, 21, 6, "Sleep");

        controller.pause();
        ArrayList<QuietHoursInterval> saved = PreferencesUtility.getHoursIntervals(activity, "blocked_hours_keywords");
        assertEquals(2, saved.size());
        // Hours are zero-padded: 9 is stored as 09:00.
        assertEquals("Blocked hour", saved.get(0).getName());
        assertEquals("09:00", saved.get(0).getStartTime());
        assertEquals("17:15", saved.get(0).getEndTime());
        assertEquals("Sleep", saved.get(1).getName());
        assertEquals("21:00", saved.get(1).getStartTime());
    }
}
