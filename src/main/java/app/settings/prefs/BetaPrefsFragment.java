/*
 * Beta settings screen: it only inflates beta.xml, and each onStop sets apply_changes to true in
 * the default preferences through an asynchronous apply().
 */
package app.settings.prefs;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.R;

public final class BetaPrefsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.beta);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
