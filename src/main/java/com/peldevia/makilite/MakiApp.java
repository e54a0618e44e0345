package com.peldevia.makilite;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import app.core.common.utils.EventBusHolder;
import app.core.common.utils.lifecycle.AppStateTracker;

import androidx.preference.PreferenceManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.FirebaseApp;
import com.peldevia.makibase.notifications.NotificationsJS;

import org.greenrobot.eventbus.EventBus;

import java.util.Objects;

/**
 * The billing client is built and initialized before the tracker is set up, and this class is
 * passed as the billing callback.
 */
public class MakiApp extends Application implements BillingProcessor.IBillingHandler {

    public BillingProcessor billingClient;

    @Override public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        billingClient = new BillingProcessor(this, getString(R.string.play_billing_license_key), this);
        billingClient.initialize();
        registerReceiver(new NotificationsJS.IntervalReceiver(), new IntentFilter("com.maki.receiver"));

        ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        EventBus eventBus = EventBusHolder.eventBus;
        synchronized (AppStateTracker.class) {
            AppStateTracker.instance = new AppStateTracker(this, eventBus);
        }

        Objects.requireNonNull(activityManager);
        // If the app already has a task, its starting activity is recorded as CREATED. The
        // lifecycle callbacks are registered either way, also in a process started in the
        // background with no task.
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
        }
        registerActivityLifecycleCallbacks(AppStateTracker.instance.lifecycleCallbacks);
    }

    @Override
    public void onBillingInitialized() {
        // Sets "maki_plus" to true only when none of the four products is purchased. If any is,
        // the flag is left unchanged, because this method never writes false.
        if(billingClient!=null && billingClient.isInitialized()) {
            // Flag the app when none of the products has been purchased
            if (!billingClient.isPurchased("com.peldevia.makiplus")) {
                if (!billingClient.isPurchased("com.peldevia.makiplus.mdonation")) {
                    if (!billingClient.isPurchased("com.peldevia.makiplus.hdonation")) {
                        if (!billingClient.isPurchased("com.peldevia.makiplus.awesome")) {
                            // PhotoViewer reads this key with a default of true, so a missing key
                            // behaves the same as true there.
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("maki_plus", true).apply();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int responseCode, Throwable error) {

    }
}
