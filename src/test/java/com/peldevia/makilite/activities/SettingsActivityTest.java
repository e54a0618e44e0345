/*
 * Tests three things in the settings activity: it shows the fragment that matches its type extra,
 * the app icon picker switches launcher aliases and records the choice, and two exclusive switches
 * disable each other. open builds the activity with the given type and idles the main looper, so
 * posted fragment transactions have completed. findText is package-visible so other tests can
 * locate views by their visible text, including inside dialogs.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.R;
import com.peldevia.makilite.settings.General;
import com.peldevia.makilite.settings.NavigationDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.settings.prefs.BetaPrefsFragment;
import app.settings.prefs.FacebookPrefsFragment;
import app.settings.prefs.GeneralPrefsFragment;
import app.settings.prefs.NotificationsPrefsFragment;
import app.settings.prefs.PrivacyPrefsFragment;
import app.settings.prefs.SpecialSettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Fragment commits are posted, so the frame is empty until the idle runs them.
     */
    static SettingsActivity open(String type) {
        Intent intent = new Intent().putExtra("type", type);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Depth-first and parent before children; the first TextView whose text equals the string
     * wins, and null means none matched.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachTypeShowsItsScreen() {
        // Pairs of type extra and expected support fragment class; each pair opens a fresh
        // activity.
        Object[][] screens = {
                {"special", SpecialSettingsFragment.class}, {"general", GeneralPrefsFragment.class},
                {"notifications", NotificationsPrefsFragment.class}, {"facebook", FacebookPrefsFragment.class},
                {"privacy", PrivacyPrefsFragment.class}, {"beta", BetaPrefsFragment.class}};
        for (Object[] screen : screens) {
            SettingsActivity activity = open((String) screen[0]);
            assertEquals(screen[1], activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame).getClass());
        }
        // The socials screen is hosted by the platform fragment manager rather than the support
        // one, so it is checked separately.
        SettingsActivity socials = open("socials");
        assertTrue(socials.getFragmentManager().findFragmentById(R.id.settings_frame) instanceof NavigationDrawer);
    }

    @Test
    public void changeAppIconSwitchesTheLauncherAlias() {
        SettingsActivity activity = open("general");
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_frame);
        // Clicking the preference opens the icon bottom sheet owned by the activity.
        general.findPreference("change_app_icon").performClick();
        assertTrue(activity.bottomSheet.isSheetShowing());

        // Choosing the red icon asks for confirmation in an AppCompat dialog. The positive button
        // applies the change, and idling runs what it posts.
        findText(activity.bottomSheet, activity.getString(R.string.icon_red)).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PackageManager pm = activity.getPackageManager();
        String pkg = activity.getPackageName();
        // The launcher entry changes by enabling the IconRed alias and disabling IconDefault
        // through the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".IconRed")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(pkg, pkg + ".IconDefault")));
        // The choice is also stored as maki_selected_icon 4 and shown in the preference summary,
        // and the sheet is closed.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(activity).getInt("maki_selected_icon", 0));
        assertEquals(activity.getString(R.string.current_icon, activity.getString(R.string.icon_red)),
                general.findPreference("change_app_icon").getSummary().toString());
        assertTrue(!activity.bottomSheet.isSheetShowing());
    }

    @Test
    public void freeAndBasicSwitchesLockEachOther() {
        SettingsActivity activity = open("socials");
        // General is a platform preference fragment, so it replaces the frame through
        // getFragmentManager; commitNow makes its preferences available immediately.
        General general = new General();
        activity.getFragmentManager().beginTransaction().replace(R.id.settings_frame, general).commitNow();
        SwitchPreference free = (SwitchPreference) general.findPreference("free_facebook");
        SwitchPreference basic = (SwitchPreference) general.findPreference("basic_facebook");

        // Checking either switch disables the other, and unchecking free enables basic again.
        free.setChecked(true);
        assertFalse(basic.isEnabled());
        free.setChecked(false);
        assertTrue(basic.isEnabled());
        basic.setChecked(true);
        assertFalse(free.isEnabled());
    }
}
