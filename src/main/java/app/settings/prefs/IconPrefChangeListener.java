/*
 * Keeps the icon entry's summary current: each maki_selected_icon change calls back
 * GeneralPrefsFragment.updateIconSummary with the preference and preferences captured at
 * construction.
 */
package app.settings.prefs;

import android.content.SharedPreferences;

import androidx.preference.Preference;

public final class IconPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final GeneralPrefsFragment fragment;
    public final Preference preference;
    public final SharedPreferences prefs;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("maki_selected_icon")) {
            // Reads from the captured prefs, not the callback's argument; all other keys are
            // ignored.
            fragment.updateIconSummary(preference, prefs);
        }
    }

    public IconPrefChangeListener(GeneralPrefsFragment generalPrefsFragment, Preference preference, SharedPreferences sharedPreferences) {
        this.fragment = generalPrefsFragment;
        this.preference = preference;
        this.prefs = sharedPreferences;
    }
}
