/*
 * Exercises the pin list, seeded as JSON under simple_pins. A row click opens its URL in
 * TemplateActivity, a touch on a title marks the row for dragging, a move swaps two rows, and a
 * confirmed remove deletes one. Pausing writes the final order back, which is read through
 * PreferencesUtility.getBookmarks.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.Pin;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.TouchHelperAdapter;
import com.peldevia.makilite.utils.TouchHelperCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void opensReordersAndRemovesPinsAndSavesTheOrder() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("simple_pins", "[{\"title\":\"A\",\"url\":\"https://m.facebook.com/a\"},"
                        + "{\"title\":\"B\",\"url\":\"https://m.facebook.com/b\"},{\"title\":\"C\",\"url\":\"https://m.facebook.com/c\"}]").commit();
        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.pins_recyclerView);

        EditorViews.row(list, 0).performClick();
        // The link travels as the LINK extra.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.facebook.com/a", opened.getStringExtra("LINK"));

        // Touching a title picks the row up for dragging; it then passes its neighbour.
        View first = EditorViews.row(list, 0);
        long now = SystemClock.uptimeMillis();
        // A bare down event at (1, 1) with no meta state is enough; the row's background must
        // become a light grey ColorDrawable.
        first.findViewById(R.id.pin_title).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Color.LTGRAY, ((ColorDrawable) first.getBackground()).getColor());
        // onMove is called directly on a new callback over the same adapter instead of by
        // dragging, and it swaps rows 0 and 1: [A, B, C] → [B, A, C].
        new TouchHelperCallback((TouchHelperAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));

        // Row 2 is now C; after confirming, [B, A] remains, and that order is what pause must
        // save.
        EditorViews.row(list, 2).findViewById(R.id.remove_pin).performClick();
        EditorViews.press("OK");

        controller.pause();
        ArrayList<Pin> saved = PreferencesUtility.getBookmarks(activity);
        assertEquals(2, saved.size());
        assertEquals("B", saved.get(0).getTitle());
        assertEquals("A", saved.get(1).getTitle());
    }
}
