/*
 * Checks the keyword blocklist editor. Keywords are added through the floating button's text
 * dialog, input that is only whitespace is ignored, and a row is removed after confirming. The
 * activity stores its list on pause, and the stored list is read back from post_blocked_keywords.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemoveByKeywordActivityTest {

    /**
     * Opens the add dialog, types into the first EditText found in it and presses OK.
     */
    private static void add(RemoveByKeywordActivity activity, String keyword) {
        activity.findViewById(R.id.fab).performClick();
        EditorViews.find(EditorViews.latestDialog(), EditText.class).setText(keyword);
        EditorViews.press("OK");
    }

    @Test
    public void addsKeywordsSkipsBlankOnesAndRemovesWithConfirm() {
        ActivityController<RemoveByKeywordActivity> controller = Robolectric.buildActivity(RemoveByKeywordActivity.class).setup();
        RemoveByKeywordActivity activity = controller.get();
        add(activity, "spoiler");
        // Whitespace-only input adds nothing, so after the three calls the list holds spoiler then
        // ads.
        add(activity, "  ");
        add(activity, "ads");
        RecyclerView list = activity.findViewById(R.id.pins_recyclerView);

        // Row 0 is spoiler; confirming its removal leaves exactly ads in storage.
        EditorViews.row(list, 0).performClick();
        EditorViews.press("OK");

        controller.pause();
        assertEquals(Arrays.asList("ads"), PreferencesUtility.getPostKeywords(activity, "post_blocked_keywords"));
    }
}
