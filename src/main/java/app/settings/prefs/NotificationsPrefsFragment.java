/*
 * Inflates the notifications preference screen and keeps a change listener registered only between
 * onResume and onPause. The listener gets this fragment, and through its public fields can reach
 * the chat heads switch and the ignoreChatHeadsChange flag. Leaving the screen always sets
 * apply_changes to true.
 */
package app.settings.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.peldevia.makilite.R;

/**
 * Notification settings: checks on or off, their interval and chat heads. Changes are heard by
 * NotifIntervalPrefListener while the screen is in front.
 */
public final class NotificationsPrefsFragment extends PreferenceFragmentCompat {
    public boolean ignoreChatHeadsChange;
    public SwitchPreference chatHeadsPref;
    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.notifications);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        chatHeadsPref = findPreference("chatheads");
        // The listener is created once and kept, so unregister removes the same instance that was
        // registered. Shared preferences hold listeners weakly, so this field is also what keeps
        // it alive.
        prefListener = new NotifIntervalPrefListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is set on every stop, whether or not anything changed.
        preferences.edit().putBoolean("apply_changes", true).apply();
    }
}
