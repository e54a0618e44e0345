/*
 * Inflates the privacy preference screen, registers a location listener while the screen is
 * resumed, and hooks up the lock switch. A click on the lock switch runs the fingerprint listener
 * only when that click turned the switch on; turning it off skips the listener. Leaving the screen
 * sets apply_changes to true.
 */
package app.settings.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import com.peldevia.makilite.R;

/**
 * Privacy settings: location for the pages, and the PIN lock (maki_locker), which asks for a PIN
 * when it is turned on.
 */
public final class PrivacyPrefsFragment extends PreferenceFragmentCompat {
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener locationListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.privacy);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        locationListener = new LocationPrefListener(this);
        // Built once, with the fingerprint manager for this context, and reused on every click.
        FingerprintClickListener lockListener = new FingerprintClickListener(this, FingerprintManagerCompat.from(requireContext()));
        TwoStatePreference locker = findPreference("maki_locker");
        // A two-state preference toggles before its click listener runs, so isChecked is already
        // the new state. Returning true marks the click as handled.
        locker.setOnPreferenceClickListener(preference -> {
            if (locker.isChecked()) {
                lockListener.onClick(getView());
            }
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(locationListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause mirrors onResume, so no changes are heard while the screen is
        // in the background.
        preferences.unregisterOnSharedPreferenceChangeListener(locationListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        preferences.edit().putBoolean("apply_changes", true).apply();
    }
}
