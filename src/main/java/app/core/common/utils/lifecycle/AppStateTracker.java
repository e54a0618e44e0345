/*
 * Keeps a list of the app's activities, one entry per activity, each with the lifecycle state it
 * last reached. The callbacks object forwards every lifecycle event except save-instance-state to
 * track, which updates a matching entry or appends a new one to trackedActivities. Entries reach
 * their activity only through a weak reference, so the list does not keep an activity in memory,
 * and an entry whose activity was collected is reused by the next instance of the same class.
 * track never removes entries; a destroyed activity stays listed with state DESTROYED.
 */
package app.core.common.utils.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Records the state of each of the app's activities from the lifecycle callbacks it registers. */
public class AppStateTracker {
    public static AppStateTracker instance;

    public final Application application;
    public final EventBus eventBus;
    public ActivityManager.RecentTaskInfo taskInfo;
    public final List<TrackedActivity> trackedActivities = new ArrayList<>();

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            track(activity, TrackedActivity.State.CREATED);
        }

        @Override public void onActivityStarted(Activity activity) {
            track(activity, TrackedActivity.State.STARTED);
        }

        @Override public void onActivityResumed(Activity activity) {
            track(activity, TrackedActivity.State.RESUMED);
        }

        @Override public void onActivityPaused(Activity activity) {
            track(activity, TrackedActivity.State.PAUSED);
        }

        @Override public void onActivityStopped(Activity activity) {
            track(activity, TrackedActivity.State.STOPPED);
        }

        // Saving instance state leaves the tracked state unchanged.
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override public void onActivityDestroyed(Activity activity) {
            track(activity, TrackedActivity.State.DESTROYED);
        }
    };

    public AppStateTracker(Application application, EventBus eventBus) {
        this.application = application;
        this.eventBus = eventBus;
    }

    /** Sets the state of the activity's entry, adding one for an activity seen the first time. */
    void track(Activity activity, TrackedActivity.State state) {
        String name = activity.getClass().getName();
        for (TrackedActivity tracked : trackedActivities) {
            // A missing or cleared reference gives null, so the class-name test below can take
            // over the entry.
            Activity held = tracked.activity == null ? null : tracked.activity.get();
            // An entry matches the same instance, or the same class name once its old instance has
            // been collected. For example, a recreated activity whose old instance is already
            // collected reuses its entry. If the old instance is still alive, the new instance of
            // the same class gets a second entry.
            if (held == activity || (held == null && tracked.className.equals(name))) {
                tracked.state = state;
                // Points the entry at the current instance, so later calls match it by identity.
                tracked.activity = new WeakReference<>(activity);
                return;
            }
        }
        trackedActivities.add(new TrackedActivity(name, state, new WeakReference<>(activity)));
    }

    public static class TrackedActivity {
        public final String className;
        public State state;
        public WeakReference<Activity> activity;

        public TrackedActivity(String className, State state, WeakReference<Activity> activity) {
            this.className = className;
            this.state = state;
            this.activity = activity;
        }

        public enum State { CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }
    }
}
