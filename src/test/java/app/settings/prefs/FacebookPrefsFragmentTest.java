/*
 * Robolectric test that opens SettingsActivity with type facebook and finds the
 * FacebookPrefsFragment it places in settings_frame. It checks that each keyword entry starts its
 * editor activity with the preference key that editor changes.
 */
package app.settings.prefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.HighlightByKeywordActivity;
import com.peldevia.makilite.activities.RemoveByKeywordActivity;
import com.peldevia.makilite.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookPrefsFragmentTest {

    @Test
    public void keywordEntriesOpenTheirEditors() {
        // The type extra picks which preference fragment SettingsActivity shows. Idling the main
        // looper lets the fragment transaction finish before the fragment is looked up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("type", "facebook")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FacebookPrefsFragment fragment = (FacebookPrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame);

        fragment.findPreference("keyword_post").performClick();
        Intent blocked = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveByKeywordActivity.class.getName(), blocked.getComponent().getClassName());
        // The editor gets the key it reads and writes through the inputPreference extra.
        assertEquals("post_blocked_keywords", blocked.getStringExtra("inputPreference"));

        fragment.findPreference("highlight_post").performClick();
        Intent highlighted = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightByKeywordActivity.class.getName(), highlighted.getComponent().getClassName());
        // Highlight keywords are stored under a different key from blocked keywords, so the two
        // editors never share a list.
        assertEquals("post_highlighted_keywords", highlighted.getStringExtra("inputPreference"));
    }
}
