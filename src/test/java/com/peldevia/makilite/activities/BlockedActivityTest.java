/*
 * Drives the blocked screen under Robolectric: each test seeds default shared preferences,
 * launches the activity through start() or a bare controller, then clicks its views. It then
 * checks the intents the activity starts, the dialog it opens or the jobs it schedules. start()
 * always passes the quiet interval 22:00 to 06:30 as string extras, and the description text is
 * expected to show both times. button() walks a dialog's view tree so that a dialog button can be
 * reached by its label.
 */
package com.peldevia.makilite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.pin.MakiPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockedActivityTest {
    /**
     * Application context from Robolectric; prefs is its default shared preferences, the store the
     * activity is expected to read, so values must be committed before start().
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private BlockedActivity start() {
        Intent intent = new Intent(context, BlockedActivity.class).putExtra("startTime", "22:00").putExtra("endTime", "06:30");
        return Robolectric.buildActivity(BlockedActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheIntervalAndTheFirstSiteThenUnlocks() {
        // commit() writes synchronously, so these values are in place before setup() runs the
        // activity. The first_social value decides which site icon is shown, as checked below.
        prefs.edit().putBoolean("first_time_launch", false).putString("first_social", "twitter_first").commit();
        BlockedActivity activity = start();
        assertEquals(activity.getString(R.string.blocked_description, "22:00", "06:30"),
                ((TextView) activity.findViewById(R.id.descriptionText)).getText().toString());
        assertEquals(activity.getString(R.string.twitter), ((ImageView) activity.findViewById(R.id.icon_social)).getContentDescription());

        // This click asks for an unlock: it must start SLoginActivity with isUnlock set and finish
        // the blocked screen.
        activity.findViewById(R.id.facebook_about).performClick();
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals(SLoginActivity.class.getName(), unlock.getComponent().getClassName());
        assertTrue(unlock.getBooleanExtra("isUnlock", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsOpenOnlyAfterThePinWhenLocked() {
        // With maki_locker on, settings sit behind a PIN: the click starts MakiPin for a result
        // instead of opening settings.
        prefs.edit().putBoolean("maki_locker", true).commit();
        BlockedActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.email_about).performClick();
        ShadowActivity.IntentForResult pin = shadow.getNextStartedActivityForResult();
        assertEquals(MakiPin.class.getName(), pin.intent.getComponent().getClassName());
        // The test pins 4 as the type extra; a missing extra would read as the default 0 and fail.
        assertEquals(4, pin.intent.getIntExtra("type", 0));

        // Feeding RESULT_OK back through the shadow runs the activity's result handling, and only
        // then is SettingsHomeActivity expected to start.
        shadow.receiveResult(pin.intent, Activity.RESULT_OK, null);
        assertEquals(SettingsHomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitClosesTheTaskAfterAsking() {
        BlockedActivity activity = start();
        activity.findViewById(R.id.more_about).performClick();
        // The exit click shows a confirmation dialog; the activity finishes only once its OK
        // button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeSchedulesOrCancelsTheBackgroundCheck() {
        // notif_interval is stored as a string; the scheduled job must carry it as the int 60000
        // under JobSyncTime, with job id 1.
        prefs.edit().putBoolean("notif", true).putString("notif_interval", "60000").commit();
        // Built without the interval extras, since only the resume path matters here.
        ActivityController<BlockedActivity> controller = Robolectric.buildActivity(BlockedActivity.class).setup();
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(1, pending.get(0).getId());
        assertEquals("com.peldevia.makibase.notifications.NotificationsJS", pending.get(0).getService().getClassName());
        assertEquals(60000, pending.get(0).getExtras().getInt("JobSyncTime"));

        // Turning notif off and then running pause and resume must cancel the pending job, so
        // resume both schedules and cancels.
        prefs.edit().putBoolean("notif", false).commit();
        controller.pause().resume();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /**
     * Depth-first search for a clickable TextView whose text equals the label, ignoring case,
     * returning the first in child order. It returns null when nothing matches, which makes the
     * caller's click throw and the test fail.
     */
    static View button(View root, String label) {
        if (root instanceof TextView && root.isClickable() && ((TextView) root).getText().toString().equalsIgnoreCase(label)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
