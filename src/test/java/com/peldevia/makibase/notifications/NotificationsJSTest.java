/*
 * Robolectric tests of the NotificationsJS job service and its scheduling. A run hands the work to
 * NotificationsJIS as job 2 and reschedules itself as job 1, delayed by the interval in its
 * JobSyncTime extra. The "com.maki.receiver" broadcast reschedules job 1 from the notif_interval
 * preference, or cancels it once notif is false. params() builds the JobParameters a run receives.
 */
package com.peldevia.makibase.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.peldevia.makilite.newnotifies.NotificationsJIS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJSTest {

    final Context app = RuntimeEnvironment.getApplication();
    final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    /** The parameters the system hands the job: its id and extras (the constructor is hidden). */
    static JobParameters params(PersistableBundle extras) throws Exception {
        // The constructor with the most parameters is chosen, which is the one taking the extras
        // bundle. Its arguments are then filled by parameter type: every int becomes 1, so the job
        // id is 1, every boolean is false, the PersistableBundle gets the extras, and everything
        // else is null.
        Constructor<?> c = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> other : JobParameters.class.getDeclaredConstructors()) {
            if (other.getParameterCount() > c.getParameterCount()) c = other;
        }
        c.setAccessible(true);
        Object[] args = new Object[c.getParameterCount()];
        Class<?>[] types = c.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == int.class ? 1 : types[i] == boolean.class ? false
                    : types[i] == PersistableBundle.class ? extras : null;
        }
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void runningCheckHandsOnTheWorkAndSchedulesTheNextWithItsInterval() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("JobSyncTime", 900000);
        NotificationsJS job = Robolectric.buildService(NotificationsJS.class).create().get();
        // Returning false tells the scheduler the job has no more work running; the real work goes
        // on as job 2.
        assertFalse(job.onStartJob(params(extras)));

        assertEquals(NotificationsJIS.class.getName(), jobs.getPendingJob(2).getService().getClassName());
        JobInfo next = jobs.getPendingJob(1);
        assertEquals(NotificationsJS.class.getName(), next.getService().getClassName());
        // Both the next run's delay and its extra equal 900000, so each run schedules the next
        // with the interval it was given.
        assertEquals(900000, next.getMinLatencyMillis());
        assertEquals(900000, next.getExtras().getInt("JobSyncTime"));
    }

    @Test
    public void intervalChangeReschedulesAndNotifOffCancels() {
        // The interval is stored as a string of milliseconds. Idling the looper after the
        // broadcast delivers it to the receiver.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notif_interval", "120000").apply();
        app.sendBroadcast(new Intent("com.maki.receiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120000, jobs.getPendingJob(1).getMinLatencyMillis());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notif", false).apply();
        app.sendBroadcast(new Intent("com.maki.receiver"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once notif is false, the same broadcast removes job 1.
        assertNull(jobs.getPendingJob(1));
    }
}
