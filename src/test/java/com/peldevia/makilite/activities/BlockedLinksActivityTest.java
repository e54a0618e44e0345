/*
 * Checks the blocked-pages editor: three pages seeded as JSON under blocked_pages_preference are
 * listed, then removed by a confirmed click and by a long click, and the remainder is written back
 * when the activity pauses.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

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
public class BlockedLinksActivityTest {

    @Test
    public void listsBlockedPagesAndSavesTheRemovals() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("blocked_pages_preference", "[{\"title\":\"Page A\",\"link\":\"/a\"},"
                        + "{\"title\":\"Page B\",\"link\":\"/b\"},{\"title\":\"Page C\",\"link\":\"/c\"}]").commit();
        ActivityController<BlockedLinksActivity> controller = Robolectric.buildActivity(BlockedLinksActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.pins_recyclerView);

        // Trace: [A, B, C] → click row 0 and confirm → [B, C] → long click row 1, which needs no
        // dialog → [B].
        EditorViews.row(list, 0).performClick();
        EditorViews.press("OK");
        EditorViews.row(list, 1).performLongClick();
        EditorViews.idle();

        assertEquals(1, list.getAdapter().getItemCount());
        // Saving happens on pause, so the stored list is read only after it.
        controller.pause();
        assertEquals("Page B", PreferencesUtility.getBlockedPages(controller.get()).get(0).getTitle());
        assertEquals(1, PreferencesUtility.getBlockedPages(controller.get()).size());
        // Removing the last page through the confirmed click must bring up the empty layout.
        EditorViews.row(list, 0).performClick();
        EditorViews.press("OK");
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_layout).getVisibility());
    }
}
