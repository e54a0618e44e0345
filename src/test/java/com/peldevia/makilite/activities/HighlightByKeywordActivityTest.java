/*
 * Adds keywords through the highlight editor's dialog and checks the empty-state view and the
 * stored list. An empty entry must be dropped, so only sale is saved. It goes under
 * post_highlighted_keywords while post_blocked_keywords stays empty, which shows that the two
 * lists use separate keys.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HighlightByKeywordActivityTest {

    @Test
    public void addedKeywordShowsTheListAndIsSavedUnderItsKey() {
        ActivityController<HighlightByKeywordActivity> controller = Robolectric.buildActivity(HighlightByKeywordActivity.class).setup();
        HighlightByKeywordActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());

        activity.findViewById(R.id.fab).performClick();
        // Confirming an empty keyword must add nothing; the empty layout is checked only after the
        // real keyword is added.
        EditorViews.find(EditorViews.latestDialog(), EditText.class).setText("");
        EditorViews.press("OK");
        activity.findViewById(R.id.fab).performClick();
        EditorViews.find(EditorViews.latestDialog(), EditText.class).setText("sale");
        EditorViews.press("OK");

        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());
        // The keywords are written on pause, so they are read only after it.
        controller.pause();
        assertEquals(Arrays.asList("sale"), PreferencesUtility.getPostKeywords(activity, "post_highlighted_keywords"));
        assertEquals(0, PreferencesUtility.getPostKeywords(activity, "post_blocked_keywords").size());
    }
}
