/*
 * Robolectric tests of MoreFragment's two lists. The link list's length and first entry depend on
 * the maki_plus preference. The action list's rows open favorites, the profile switcher and
 * settings, or ask before closing. The helpers idle the main looper before reading a RecyclerView,
 * so layout has run and view holders exist for the tapped positions.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.FavoritesActivity;
import com.peldevia.makilite.activities.SettingsHomeActivity;
import com.peldevia.makilite.activities.SocialsOpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    private static RecyclerView list(MoreFragment page, int id) {
        // RecyclerView binds its rows in a posted layout pass. Idling the main looper runs that
        // pass, so findViewHolderForAdapterPosition does not return null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return page.requireView().findViewById(id);
    }

    private static void tap(RecyclerView list, int position) {
        // This only works for rows that are laid out; a row outside the laid-out area has no view
        // holder.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void freeUserGetsThePlusEntryFirstAndItOpensThePlusScreen() {
        MoreFragment page = MessengerFragment2Test.host(new MoreFragment());
        RecyclerView links = list(page, R.id.recycler_view_more);
        // With no stored maki_plus the user counts as free and sees 17 rows, one more than the
        // paid user's 16. The extra row is the Plus entry at the top.
        assertEquals(17, links.getAdapter().getItemCount());
        assertEquals("Maki Plus", title(links, 0));
        tap(links, 0);
        Intent plus = Shadows.shadowOf(page.requireActivity()).getNextStartedActivity();
        // The Plus screen is started by an action string, not by a component class.
        assertEquals("com.peldevia.makilite.PlusActivity", plus.getAction());
    }

    @Test
    public void paidUserStartsWithTheLinks() {
        // A stored false for maki_plus is the paid case, so the Plus row is left out.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("maki_plus", false).apply();
        MoreFragment page = MessengerFragment2Test.host(new MoreFragment());
        RecyclerView links = list(page, R.id.recycler_view_more);
        assertEquals(16, links.getAdapter().getItemCount());
        assertEquals("Watch", title(links, 0));
    }

    @Test
    public void actionRowsOpenFavoritesProfilesSettingsAndAskBeforeClosing() {
        MoreFragment page = MessengerFragment2Test.host(new MoreFragment());
        ShadowActivity host = Shadows.shadowOf(page.requireActivity());
        RecyclerView actions = list(page, R.id.recyclerViewProperty);

        tap(actions, 0);
        Intent favorites = host.getNextStartedActivity();
        assertEquals(FavoritesActivity.class.getName(), favorites.getComponent().getClassName());
        // Favorites opens on the simple_pins preference key.
        assertEquals("simple_pins", favorites.getStringExtra("preferenceKey"));

        tap(actions, 1);
        Intent profiles = host.getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), profiles.getComponent().getClassName());
        assertEquals("https://touch.facebook.com/bookmarks", profiles.getDataString());
        // The bookmarks page opens in SocialsOpenActivity, flagged as the profile changer.
        assertTrue(profiles.getBooleanExtra("isProfileChanger", false));

        tap(actions, 2);
        assertEquals(SettingsHomeActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());

        tap(actions, 3);
        // The fourth row starts no activity; it shows a dialog that asks before closing.
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
