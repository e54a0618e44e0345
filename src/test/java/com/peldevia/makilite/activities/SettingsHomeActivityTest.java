/*
 * Tests the settings home list. Each row starts the settings activity with its own type extra, the
 * last row opens the about screen, and back restarts through the login screen with a cleared task.
 * Rows are tapped by sending real touch events, so the list's own touch handling decides what
 * counts as a click.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsHomeActivityTest {

    /**
     * Sends a down event and an up event 50 ms later, 10 px inside the row's top-left corner.
     * getLeft and getTop are relative to the list, which matches the coordinates
     * dispatchTouchEvent expects.
     */
    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rowsOpenEachSettingsTypeAndAbout() {
        SettingsHomeActivity activity = Robolectric.buildActivity(SettingsHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Positions 0 to 6 map to these type extras in order; position 7 is the about row.
        String[] types = {"special", "general", "notifications", "socials", "facebook", "privacy", "beta"};
        for (int i = 0; i < types.length; i++) {
            tap(list, i);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("type"));
        }
        tap(list, 7);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backRelaunchesThroughTheLoginScreen() {
        SettingsHomeActivity activity = Robolectric.buildActivity(SettingsHomeActivity.class).setup().get();
        activity.onBackPressed();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SLoginActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes back discard the current stack and start again from the
        // login screen.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
