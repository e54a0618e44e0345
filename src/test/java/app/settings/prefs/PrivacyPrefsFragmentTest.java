/*
 * Robolectric tests of PrivacyPrefsFragment. Turning the app lock on starts MakiPin for a result
 * so a PIN can be set. Turning location on asks for the fine location permission.
 */
package app.settings.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.TwoStatePreference;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SettingsActivity;
import com.peldevia.makilite.pin.MakiPin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPrefsFragmentTest {

    private SettingsActivity activity;

    private PrivacyPrefsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("type", "privacy")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PrivacyPrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
    }

    @Test
    public void turningTheLockOnAsksToSetAPin() {
        PrivacyPrefsFragment fragment = open();
        // The first click turns the lock on, which starts MakiPin for a result.
        fragment.findPreference("maki_locker").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MakiPin.class.getName(), started.intent.getComponent().getClassName());
        // The type extra must be 0; the default of -1 would only appear if the extra were missing.
        assertEquals(0, started.intent.getIntExtra("type", -1));

        // The second click turns the lock off, which starts nothing.
        fragment.findPreference("maki_locker").performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void allowingLocationAsksForThePermission() {
        PrivacyPrefsFragment fragment = open();
        ((TwoStatePreference) fragment.findPreference("allow_location")).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The request is sent with request code 1.
        assertEquals(1, request.requestCode);
    }
}
