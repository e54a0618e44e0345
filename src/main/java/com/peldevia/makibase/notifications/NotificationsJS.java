/*
 * Keeps the notification check repeating: each job run queues the work on NotificationsJIS and at
 * once schedules the next run. IntervalReceiver reschedules or cancels the job when the settings
 * change.
 */
package com.peldevia.makibase.notifications;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldevia.makilite.newnotifies.NotificationsJIS;
import com.peldevia.makilite.newnotifies.Scheduler;

/**
 * The scheduled check (job id Scheduler.JOB_ID): hands the work to NotificationsJIS and schedules
 * the next run after the same interval (extra JobSyncTime, in ms), so the check keeps repeating.
 */
public class NotificationsJS extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        NotificationsJIS.enqueueWork(this, new Intent(this, NotificationsJIS.class));
        // The next run reuses the interval this run was scheduled with, or 30000 ms when the extra
        // is absent.
        new Scheduler(this).schedule(params.getExtras().getInt("JobSyncTime", 30000), true);
        // False tells the job system that this job's work is done, since the work continues in
        // NotificationsJIS and jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /** The "com.maki.receiver" broadcast, sent when notif_interval changes: schedules the check anew. */
    public static class IntervalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Scheduler scheduler = new Scheduler(context);
            // notif defaults to on; notif_interval is kept as a string of milliseconds, so it is
            // parsed before scheduling.
            if (preferences.getBoolean("notif", true)) {
                scheduler.schedule(Integer.parseInt(preferences.getString("notif_interval", "30000")), true);
            } else scheduler.cancel();
        }
    }
}
