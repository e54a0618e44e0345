/*
 * LinkedIn settings screen built around one rule: while maki_plus reads true, which is also its
 * value when unset, hide_ads_linkedin is kept off. onPause, onResume and onStop each force the
 * switch off. The listener, registered only between resume and pause, answers turning the switch
 * on by starting the PlusActivity action and turning it back off. onStop also flags apply_changes.
 */
package app.settings.prefs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.peldevia.makilite.R;

import java.util.Objects;

import app.main.core.AppUtils;

/**
 * LinkedIn settings; prefListener is registered in onResume and unregistered in onPause.
 */
public final class LinkedInPrefsFragment extends PreferenceFragmentCompat {
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    public SwitchPreference hideAdsPref;
    public SharedPreferences prefs;

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = this.prefs;
        Objects.requireNonNull(sharedPreferences);
        SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = this.prefListener;
        // Must be the same instance that onResume registered, since unregistering matches by reference.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        SharedPreferences sharedPreferences2 = this.prefs;
        Objects.requireNonNull(sharedPreferences2);
        // The same maki_plus test recurs in onResume, onStop and the listener; an unset key counts
        // as true.
        if (sharedPreferences2.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            Objects.requireNonNull(switchPreference);
            // Runs after unregistering, so the listener doesn't see this write.
            switchPreference.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = this.prefs;
        Objects.requireNonNull(sharedPreferences);
        SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener = this.prefListener;
        // Registered before the forced uncheck below, so the listener does see that write, but it
        // finds hide_ads_linkedin false and launches nothing.
        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        SharedPreferences sharedPreferences2 = this.prefs;
        Objects.requireNonNull(sharedPreferences2);
        if (sharedPreferences2.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            Objects.requireNonNull(switchPreference);
            switchPreference.setChecked(false);
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.linkedin);
        // prefs and hideAdsPref are set only here; onPause, onResume and onStop throw NullPointerException if
        // they run first.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The cast yields null if linkedin.xml has no such key, and the later null checks then
        // throw.
        this.hideAdsPref = (SwitchPreference) findPreference("hide_ads_linkedin");
        // Created once per onCreatePreferences; onResume and onPause both pass this same instance.
        this.prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key == null) {
                    return;
                }
                // The hash test is followed by an exact equals, so only hide_ads_linkedin passes.
                if (key.hashCode() == 535410570 && "hide_ads_linkedin".equals(key)) {
                    SharedPreferences sharedPreferences2 = LinkedInPrefsFragment.this.prefs;
                    Objects.requireNonNull(sharedPreferences2);
                    if (sharedPreferences2.getBoolean("maki_plus", true)) {
                        SharedPreferences sharedPreferences3 = LinkedInPrefsFragment.this.prefs;
                        Objects.requireNonNull(sharedPreferences3);
                        // Acts only when the switch now reads on; the write from setChecked(false)
                        // below re-enters here with it off and stops.
                        if (sharedPreferences3.getBoolean("hide_ads_linkedin", false)) {
                            FragmentActivity activity = LinkedInPrefsFragment.this.getActivity();
                            Objects.requireNonNull(activity);

                            // The action is the base package name plus .PlusActivity, sent as an
                            // implicit intent with no extras; if nothing handles it, startActivity
                            // throws ActivityNotFoundException.
                            String action = AppUtils.getBasePackage(activity) +
                                    ".PlusActivity";
                            Intent intent = new Intent(action);
                            LinkedInPrefsFragment.this.startActivity(intent);
                            SwitchPreference switchPreference = LinkedInPrefsFragment.this.hideAdsPref;
                            Objects.requireNonNull(switchPreference);
                            switchPreference.setChecked(false);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = this.prefs;
        Objects.requireNonNull(sharedPreferences);
        // Forces the switch off once more before the apply_changes flag is written.
        if (sharedPreferences.getBoolean("maki_plus", true)) {
            SwitchPreference switchPreference = this.hideAdsPref;
            Objects.requireNonNull(switchPreference);
            switchPreference.setChecked(false);
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }
}
