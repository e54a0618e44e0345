/*
 * Starts SLoginActivity in a new task and clears the current one, so the main activity and
 * everything above it close and the app starts over from that screen with no animation.
 */
package app.ui.handlers;

import android.content.Intent;
import android.view.View;

import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.activities.SLoginActivity;

/** The offline snackbar's retry: starts the app again from the launcher. */
public final class RefreshListener implements View.OnClickListener {
    public final MainActivity activity;

    public RefreshListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, SLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }
}
