/*
 * Runnable that calls startApp() on the given SLoginActivity when run, on whatever thread or
 * handler executes it.
 */
package app.ui.handlers;

import com.peldevia.makilite.activities.SLoginActivity;

public final class LaunchStartRunnable implements Runnable {
    public final SLoginActivity activity;

    public LaunchStartRunnable(SLoginActivity launchActivity) {
        this.activity = launchActivity;
    }

    @Override
    public final void run() {
        this.activity.startApp();
    }
}
