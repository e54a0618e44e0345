package com.peldevia.makilite;

import a.e.a.a.a.b;
import a.e.a.a.a.c;
import a.e.a.a.a.h_2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;

import app.core.common.utils.EventBusHolder;
import app.core.common.utils.lifecycle.AppStateTracker;

import g.v.j_2;

import java.util.Objects;

/**
 * The billing client is built and e() is called before the tracker is set up, and this class is
 * passed as the billing callback, so z(), B(), q() and w() may be invoked on it.
 */
public class MakiApp extends Application implements c.c_2 {

    public c billingClient;

    @Override public void onCreate() {
        super.onCreate();
        a.j.d.c.e(getApplicationContext());
        billingClient = new c(this, getString(R.string.play_billing_license_key), this);
        billingClient.e();

        ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        o.b.a.c eventBus = EventBusHolder.eventBus;
        synchronized (AppStateTracker.class) {
            AppStateTracker.instance = new AppStateTracker(this, eventBus);
        }

        Objects.requireNonNull(activityManager);
        // Tracking starts only if the app already has a task. The first task's starting activity
        // is recorded as CREATED, then the lifecycle callbacks are registered. With no tasks, the
        // callbacks are never registered.
        if (activityManager.getAppTasks().size() > 0) {
            AppStateTracker tracker = AppStateTracker.instance;
            if (tracker == null) {
                throw new RuntimeException("Did you forget to call init()? You must initialize AppStateTracker before obtaining its instance.");
            }
            // Record the activity that started the current task
            ComponentName origActivity = (tracker.taskInfo = activityManager.getAppTasks().get(0)
                    .getTaskInfo()).origActivity;
            if (origActivity != null) {
                tracker.trackedActivities.add(new AppStateTracker.TrackedActivity(origActivity.getClassName(), AppStateTracker.TrackedActivity.State.CREATED, null));
            }
            tracker.application.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks);
        }
    }

    @Override
    public void z() {
        // Sets "maki_plus" to true only when none of the four product ids is a key in
        // billingClient.e's map b. j() is called before each lookup. If any id is present, the
        // flag is left unchanged, because this method never writes false.
        if(billingClient!=null && billingClient.k()) {
            // Flag the app when none of the products has been purchased
            b productCache = billingClient.e;
            productCache.j();
            if (!productCache.b.containsKey("com.peldevia.makiplus")) {
                b mediumDonationCache = billingClient.e;
                mediumDonationCache.j();
                if (!mediumDonationCache.b.containsKey("com.peldevia.makiplus.mdonation")) {
                    b highDonationCache = billingClient.e;
                    highDonationCache.j();
                    if (!highDonationCache.b.containsKey("com.peldevia.makiplus.hdonation")) {
                        b awesomeCache = billingClient.e;
                        awesomeCache.j();
                        if (!awesomeCache.b.containsKey("com.peldevia.makiplus.awesome")) {
                            // PhotoViewer reads this key with a default of true, so a missing key
                            // behaves the same as true there.
                            getSharedPreferences(j_2.b(this), 0).edit().putBoolean("maki_plus", true).apply();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void B(String productId, h_2 details) {

    }

    @Override
    public void q() {

    }

    @Override
    public void w(int responseCode, Throwable error) {

    }
}
