/*
 * Robolectric tests of the special-settings screen, which SettingsActivity shows when started with
 * the "special" type extra. Each test seeds the default shared preferences, builds the screen with
 * open(), clicks preferences, and then checks the started intents, the saved values and the
 * summaries. The maki_plus flag decides the gating: when it is unset the user counts as free, and
 * when it is false the user counts as paid. A free user who clicks a gated switch is sent to the
 * PlusActivity action and the switch stays off. A paid user gets the time pickers, the express
 * blocker and a folder chooser that first needs the storage permission.
 */
package app.settings.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.ExpressBlockerActivity;
import com.peldevia.makilite.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpecialSettingsFragmentTest {
    /**
     * Keys of the switches a free user cannot turn on. The first and third tests loop over this
     * array, so a gated switch added here is checked by both.
     */
    private static final String[] GATED_SWITCHES = {"hide_ads", "quickbar_pref", "block_hours_switch", "auto_night"};

    private SettingsActivity activity;

    /**
     * Same preference store the fragment reads. Robolectric clears it between tests, so each test
     * writes its own values before calling open().
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The full create/start/resume setup runs first, and then idling the main looper lets the
     * fragment transaction commit, so settings_frame holds the fragment when it is looked up.
     */
    private SpecialSettingsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("type", "special")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (SpecialSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
    }

    /**
     * The picker is looked up by its "SPECIAL_SETTINGS" tag on every call, so a second call
     * reaches whichever picker holds the tag after the first button closed its dialog. Idling
     * afterwards lets that next picker appear.
     */
    private void pressPickerButton(int id) {
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SPECIAL_SETTINGS");
        picker.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeUserIsSentToPlusAndEachSwitchIsReset() {
        SpecialSettingsFragment fragment = open();
        for (String key : GATED_SWITCHES) {
            TwoStatePreference pref = fragment.findPreference(key);
            pref.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The intent names only an action. The next assertion resolves it through the package
            // manager to prove that the manifest maps this action to the PlusActivity class.
            assertEquals(key, "com.peldevia.makilite.PlusActivity", started.getAction());
            assertEquals("com.peldevia.makilite.activities.PlusActivity",
                    activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
            // The click must leave the switch unchecked, so a free user never ends up with a gated
            // switch turned on.
            assertFalse(key, pref.isChecked());
        }
        // block_hours is a plain preference rather than a switch, but it is gated the same way.
        fragment.findPreference("block_hours").performClick();
        assertEquals("com.peldevia.makilite.PlusActivity", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void paidUserKeepsTheSwitchesAndOpensTheBlocker() {
        // A false value marks a paid user; the first test shows that leaving the key unset behaves
        // as free.
        prefs().edit().putBoolean("maki_plus", false).commit();
        SpecialSettingsFragment fragment = open();
        TwoStatePreference ads = fragment.findPreference("hide_ads");
        ads.performClick();
        assertTrue(ads.isChecked());
        // A null result proves the paid click started no upgrade screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        fragment.findPreference("block_hours").performClick();
        assertEquals(ExpressBlockerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchesAreForcedOffWhileFree() {
        SharedPreferences.Editor editor = prefs().edit();
        // The switches are saved as on before the screen opens, so the check covers stored values
        // and not only clicks.
        for (String key : GATED_SWITCHES) editor.putBoolean(key, true);
        editor.commit();
        open();
        // The default of true makes a removed key fail too, so the fragment must write false for
        // each switch.
        for (String key : GATED_SWITCHES) assertFalse(key, prefs().getBoolean(key, true));
    }

    @Test
    public void autoNightPickersSaveTheHoursAsHHmm() {
        // Hours are stored as four-digit HHmm strings. Pressing OK on both pickers without
        // changing them must write the same strings back, so the pickers start from the saved
        // values. The summary shows 0905 as 9:05.
        prefs().edit().putBoolean("maki_plus", false).putString("startTime", "0905").putString("endTime", "2230").commit();
        SpecialSettingsFragment fragment = open();
        fragment.findPreference("auto_night").performClick();
        // Idling shows the start picker's dialog before pressPickerButton looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // The first OK confirms the start time and the second confirms the end time.
        pressPickerButton(R.id.material_timepicker_ok_button);
        pressPickerButton(R.id.material_timepicker_ok_button);
        assertEquals("0905", prefs().getString("startTime", null));
        assertEquals("2230", prefs().getString("endTime", null));
        assertTrue(prefs().getBoolean("auto_night", false));
        assertTrue(fragment.findPreference("auto_night").getSummary().toString().contains("9:05"));
    }

    @Test
    public void cancellingTheEndPickerTurnsAutoNightOff() {
        prefs().edit().putBoolean("maki_plus", false).commit();
        SpecialSettingsFragment fragment = open();
        fragment.findPreference("auto_night").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressPickerButton(R.id.material_timepicker_ok_button);
        // Cancelling the end picker turns auto_night off and leaves endTime unwritten, even though
        // the start time was already confirmed.
        pressPickerButton(R.id.material_timepicker_cancel_button);
        assertFalse(prefs().getBoolean("auto_night", true));
        assertNull(prefs().getString("endTime", null));
    }

    @Test
    public void downloadFolderAsksForStorageThenStoresTheChosenFolder() {
        prefs().edit().putBoolean("maki_plus", false).commit();
        // Movies is the only folder created under external storage, so clicking the first item
        // below selects it. The stored path is relative to the storage root.
        new File(Environment.getExternalStorageDirectory(), "Movies").mkdirs();
        SpecialSettingsFragment fragment = open();
        fragment.findPreference("videos_download_folder").performClick();
        // Without the storage permission, the first click only requests it with request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the permission is granted, the same click opens the folder chooser dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment.findPreference("videos_download_folder").performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first item and pressing the positive button of the newest dialog stores
        // "/Movies" and also makes it the preference summary.
        shadowOf(chooser).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/Movies", prefs().getString("videos_download_folder", null));
        assertEquals("/Movies", fragment.findPreference("videos_download_folder").getSummary().toString());
    }
}
