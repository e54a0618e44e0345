/*
 * Robolectric tests of NotificationsPrefsFragment. The chat heads switch needs the
 * draw-over-other-apps permission, and changing the check interval sends a broadcast to the app's
 * receiver. open builds the settings screen anew for each test and keeps the activity so its
 * started intents can be inspected.
 */
package app.settings.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.ListPreference;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class NotificationsPrefsFragmentTest {

    private SettingsActivity activity;

    private NotificationsPrefsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("type", "notifications")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationsPrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
    }

    @Test
    public void chatHeadsWithoutOverlayPermissionOpenItsSettingsOnceAndUncheck() {
        NotificationsPrefsFragment fragment = open();
        fragment.chatHeadsPref.performClick();
        // Without the permission, the click opens the overlay permission settings for a result.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        // A single click starts only one request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The switch stays off until the permission is held.
        assertFalse(fragment.chatHeadsPref.isChecked());
    }

    @Test
    public void chatHeadsStayOnWithOverlayPermission() {
        // From here on, Robolectric reports the overlay permission as granted, so the switch can
        // turn on without asking.
        ShadowSettings.setCanDrawOverlays(true);
        NotificationsPrefsFragment fragment = open();
        fragment.chatHeadsPref.performClick();
        assertTrue(fragment.chatHeadsPref.isChecked());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void intervalChangeSendsTheReceiverBroadcast() {
        NotificationsPrefsFragment fragment = open();
        ((ListPreference) fragment.findPreference("notif_interval")).setValue("300000");
        // The application's shadow records the broadcasts sent during the test, so the check finds
        // the one with the receiver's action among them.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.maki.receiver".equals(intent.getAction())));
    }
}
