/*
 * Robolectric tests of AppUtils's static helpers, using a started Activity and its default
 * SharedPreferences. They check the messenger choice stored under messenger_chooser, which URLs
 * are kept and which go to SocialsOpenActivity, and how search paths and typed queries become full
 * URLs. Started intents are read back from the activity's shadow.
 */
package app.main.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.main.core.types.MessengerType;
import com.peldevia.makilite.activities.SocialsOpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own activity and the
     * preferences file that goes with it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    @Test
    public void messengerChoiceGivesTheTypeAndTheTab() {
        // With nothing stored, the type defaults to MessengerMaki and messenger counts as enabled.
        assertEquals(MessengerType.MessengerMaki, AppUtils.getMessengerType(prefs));
        assertTrue(AppUtils.isMessengerEnabled(prefs));
        // commit writes synchronously, so the next read already sees the new choice.
        prefs.edit().putString("messenger_chooser", "messenger_lite").commit();
        assertEquals(MessengerType.MessengerLiteApp, AppUtils.getMessengerType(prefs));
        prefs.edit().putString("messenger_chooser", "messenger_disabled").commit();
        assertFalse(AppUtils.hasMessagesTab(prefs));
    }

    @Test
    public void messengerKeepsItsPagesAndOpensOthersInTheBrowser() {
        // A messenger URL returns false and starts nothing, meaning the web view goes on loading
        // it itself.
        assertFalse(AppUtils.handleUrl("https://www.messenger.com/t/12", activity, prefs));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Other URLs return true and open in SocialsOpenActivity with the same URL as the intent
        // data.
        assertTrue(AppUtils.handleUrl("https://m.facebook.com/profile.php?id=12", activity, prefs));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.facebook.com/profile.php?id=12", opened.getDataString());
    }

    @Test
    public void searchResultPathsOpenAsFullLinks() {
        // A relative path is prefixed with the mobile site's origin.
        AppUtils.openItem("/groups/42", activity);
        assertEquals("https://m.facebook.com/groups/42", shadowOf(activity).getNextStartedActivity().getDataString());
        // The query is trimmed and its inner space is encoded as a plus before it goes into the
        // search URL.
        AppUtils.handleSelectedItem(" ann lee ", activity);
        assertEquals("https://m.facebook.com/search/top/?q=ann+lee", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
