package app.settings.prefs;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.R;

public final class BetaPrefsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        P0(R.xml.beta);
    }

    @Override
    public void e0() {
        super.e0();
    }

    @Override
    public void r0() {
        // Sets apply_changes to true in the default preferences every time this runs, after the
        // superclass call.
        super.r0();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
