/*
 * Exercises the PIN screen through its own keypad. Each test starts the activity with a type extra
 * that picks set-up or unlock mode, then clicks the digit buttons found in the keyboard layout. It
 * checks finishing, the result code, vibration and what is left in default preferences. Only the
 * digest of a PIN is stored under PREF_PIN, so unlock tests seed that digest directly.
 */
package com.peldevia.makilite.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.peldevia.makilite.R;
import com.peldevia.makilite.pin.managers.AppLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MakiPinTest {

    /**
     * Taken from the same application the activity runs in, so values written here are the ones
     * the activity reads.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MakiPin start(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakiPin.class).putExtra("type", type);
        // setup() drives the activity through create, start and resume, so the keypad views exist
        // before typing starts.
        return Robolectric.buildActivity(MakiPin.class, intent).setup().get();
    }

    /**
     * For each character, clicks every direct Button child of the keyboard whose label equals that
     * digit. A digit with no matching button is skipped without error.
     */
    private static void type(Activity activity, String digits) {
        ViewGroup keys = activity.findViewById(R.id.pin_code_keyboard);
        for (char d : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (keys.getChildAt(i) instanceof Button
                        && ((Button) keys.getChildAt(i)).getText().toString().equals(String.valueOf(d))) {
                    keys.getChildAt(i).performClick();
                }
            }
        }
    }

    private boolean vibrated() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // True while the shadow vibrator is marked as vibrating, which the screen triggers on a
        // failed entry.
        return Shadows.shadowOf(vibrator).isVibrating();
    }

    @Test
    public void setsPinAskedTwiceAndKeepsOnlyItsDigest() {
        MakiPin pin = start(AppLockActivity.ENABLE_PINLOCK);
        type(pin, "1234");
        // After the first four digits the screen stays open and waits for the confirming entry.
        assertFalse(pin.isFinishing());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pin).getResultCode());
        String kept = prefs.getString(AppLockActivity.PREF_PIN, null);
        // The stored value must equal digest of the same digits and must not contain them in plain
        // form.
        assertEquals(AppLockActivity.digest("1234"), kept);
        assertFalse(kept.contains("1234"));
    }

    @Test
    public void differentConfirmationFailsAndSavesNothing() {
        MakiPin pin = start(AppLockActivity.ENABLE_PINLOCK);
        type(pin, "1234");
        type(pin, "4321");
        assertFalse(pin.isFinishing());
        // A mismatched confirmation vibrates and leaves PREF_PIN unset.
        assertTrue(vibrated());
        assertNull(prefs.getString(AppLockActivity.PREF_PIN, null));
    }

    @Test
    public void unlockFailsOnWrongPinSucceedsOnRightOneAndIgnoresBack() {
        // commit writes before returning, so the digest is in place when the activity is created.
        prefs.edit().putString(AppLockActivity.PREF_PIN, AppLockActivity.digest("2468")).commit();
        MakiPin pin = start(AppLockActivity.UNLOCK_PIN);
        // A back press must not close the unlock screen.
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        type(pin, "1111");
        assertFalse(pin.isFinishing());
        assertTrue(vibrated());
        type(pin, "2468");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pin).getResultCode());
    }

    @Test
    public void showsBackgroundImageFromPreferences() {
        // The stored image string is read by the screen when it starts; the test checks only that
        // the background view ends up holding a drawable.
        prefs.edit().putString("imagePreference",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==").commit();
        MakiPin pin = start(AppLockActivity.UNLOCK_PIN);
        assertNotNull(((android.widget.ImageView) pin.findViewById(R.id.backgroundImage)).getDrawable());
    }
}
