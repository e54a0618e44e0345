/*
 * Starts the title fade-out that the splash sequence continues from; the activity supplies the
 * animation and the title view, and also listens for the animation's end.
 */
package app.ui.handlers;

import android.view.animation.Animation;

import com.peldevia.makibase.activities.MainActivity;

/**
 * Posted by the main screen at start: fades the title out; the activity's onAnimationEnd then
 * shows the site's name and fades the switch in.
 */
public final class SplashRunnable implements Runnable {
    public final MainActivity activity;

    public SplashRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        Animation fadeOut = activity.getFadeOutAnimation();
        // Being posted, it can run after the activity has begun finishing or before its views
        // exist; in those cases it does nothing.
        if (fadeOut == null || activity.getTitleView() == null || activity.isFinishing()) {
            return;
        }
        fadeOut.setAnimationListener(activity);
        activity.getTitleView().startAnimation(fadeOut);
    }
}
