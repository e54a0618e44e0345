package app.ui.handlers;

import com.peldevia.makibase.activities.LaunchActivity;

public final class LaunchStartRunnable implements Runnable {
    public final LaunchActivity activity;

    public LaunchStartRunnable(LaunchActivity launchActivity) {
        this.activity = launchActivity;
    }

    @Override
    public final void run() {
        // Lets startApp be posted or delayed as a plain Runnable.
        this.activity.startApp();
    }
}
