/*
 * Covers the second pin list, seeded as JSON under twitter_pins. A row click opens its link in
 * SocialsOpenActivity, and removals by the remove button and by long click are saved on pause. The
 * list's adapter is the static SocialsOpenActivity.pins_adapt_twitter, so both activities share
 * one adapter object.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTwitterTest {

    @Test
    public void opensInTheBrowserAndSavesRemovals() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("twitter_pins", "[{\"title\":\"T\",\"url\":\"https://mobile.twitter.com/t\"},"
                        + "{\"title\":\"R\",\"url\":\"https://www.reddit.com/r\"},{\"title\":\"V\",\"url\":\"https://vk.com/v\"}]").commit();
        ActivityController<FavoritesTwitter> controller = Robolectric.buildActivity(FavoritesTwitter.class).setup();
        FavoritesTwitter activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.pins_recyclerView);
        // assertSame checks identity, not equal contents.
        assertSame(SocialsOpenActivity.pins_adapt_twitter, list.getAdapter());

        EditorViews.row(list, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.reddit.com/r", opened.getStringExtra("LINK"));

        // Removal here needs no confirmation dialog. Trace: [T, R, V] → remove row 0 → [R, V] →
        // long click row 1 → [R].
        EditorViews.row(list, 0).findViewById(R.id.remove_pin).performClick();
        EditorViews.row(list, 1).performLongClick();

        controller.pause();
        // getBookmarksTwitter is an instance method, so a new PreferencesUtility is made for each
        // read.
        assertEquals("R", new PreferencesUtility().getBookmarksTwitter(activity).get(0).getTitle());
        assertEquals(1, new PreferencesUtility().getBookmarksTwitter(activity).size());
    }
}
