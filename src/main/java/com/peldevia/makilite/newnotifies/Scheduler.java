/*
 * Wraps JobScheduler for the single notification-check job: schedule builds a JobInfo under the
 * fixed id, and cancel drops it by the same id. The sync interval travels in the job's extras, so
 * the service can read it when it runs. Whether a deadline is set depends on connectivity at the
 * moment schedule is called, not when the job runs.
 */
package com.peldevia.makilite.newnotifies;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PersistableBundle;

import com.peldevia.makibase.notifications.NotificationsJS;

/**
 * Schedules the background check: one job (id 1) for NotificationsJS, which gets the interval in
 * its "JobSyncTime" extra. The same job as the main screen schedules.
 */
public class Scheduler {
    public static final int JOB_ID = 1;
    private final Context context;
    private final JobScheduler jobScheduler;

    public Scheduler(Context context) {
        this.context = context;
        this.jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Replaces the pending check with one that runs after syncTime ms; persisted keeps it across
     * reboots. Online, the check also runs by the same deadline; offline it waits for any network.
     */
    public void schedule(int syncTime, boolean persisted) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("JobSyncTime", syncTime);
        // syncTime is a minimum wait in ms: with 900000, the job runs no sooner than 15 minutes
        // after scheduling.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context, NotificationsJS.class))
                .setPersisted(persisted)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(syncTime)
                .setExtras(bundle);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connectivity is checked once, at scheduling; going offline later does not remove a
        // deadline already set.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            builder.setOverrideDeadline(syncTime);
        }
        jobScheduler.schedule(builder.build());
    }

    public void cancel() {
        jobScheduler.cancel(JOB_ID);
    }
}
