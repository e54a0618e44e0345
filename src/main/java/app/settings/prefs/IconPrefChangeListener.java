package app.settings.prefs;

import android.content.SharedPreferences;

import androidx.preference.Preference;

/**
 * Keeps the app-icon summary in step with maki_selected_icon. Other keys are ignored, and the
 * summary reads the preferences captured at construction, not the callback argument.
 */
public final class IconPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final GeneralPrefsFragment fragment;
    public final Preference preference;
    public final SharedPreferences prefs;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        GeneralPrefsFragment generalPrefsFragment = this.fragment;
        Preference iconPreference = this.preference;
        SharedPreferences iconPrefs = this.prefs;
        if (key.equals("maki_selected_icon")) {
            generalPrefsFragment.updateIconSummary(iconPreference, iconPrefs);
        }
    }

    public IconPrefChangeListener(GeneralPrefsFragment generalPrefsFragment, Preference preference, SharedPreferences sharedPreferences) {
        this.fragment = generalPrefsFragment;
        this.preference = preference;
        this.prefs = sharedPreferences;
    }
}
