/*
 * Shows the general settings screen and keeps the "free_facebook" and "basic_facebook" switches
 * apart: while one is on, the other is disabled. onCreate reads the stored values to set the
 * starting enabled states, then builds a listener that updates the other switch whenever one of
 * the two keys changes. The listener is registered in onResume and removed in onPause, so it
 * reacts only while the fragment is in the foreground. onStart strips padding and dividers from
 * the list.
 */
package com.peldevia.makilite.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.peldevia.makilite.R;

public class General extends PreferenceFragment {

    public static final String mypreference = "mypref";
    SharedPreferences myPrefs;
    public boolean mListStyled;
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    SwitchPreference basicFacebookSwitch;
    SwitchPreference freeFacebookSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.general);
        if (getActivity() == null) return;
        // The file the switches save to, so the listener below hears them.
        myPrefs = getPreferenceManager().getSharedPreferences();
        freeFacebookSwitch = (SwitchPreference) findPreference("free_facebook");
        // Enabled only while "basic_facebook" is false, with false when missing.
        freeFacebookSwitch.setEnabled(!myPrefs.getBoolean("basic_facebook", false));
        basicFacebookSwitch = (SwitchPreference) findPreference("basic_facebook");
        basicFacebookSwitch.setEnabled(!myPrefs.getBoolean("free_facebook", false));
        // Example: with free_facebook=true and basic_facebook=false stored, the reads above leave
        // free enabled and basic disabled, and this check disables basic again; with both stored
        // true, both end up disabled, because each read above sees the other key as true.
        if (freeFacebookSwitch.isChecked()) {
            basicFacebookSwitch.setEnabled(false);
        } else if (basicFacebookSwitch.isChecked()) {
            freeFacebookSwitch.setEnabled(false);
        }

        // Each case sets the other switch's enabled state from the changed switch's checked state.
        prefChangeListener = (pref, key) -> {
            // Keys other than the two switch keys fall through with no change.
            switch (key) {
                case "free_facebook":
                    if (freeFacebookSwitch.isChecked()) {
                        basicFacebookSwitch.setEnabled(false);
                    } else {
                        basicFacebookSwitch.setEnabled(true);
                    }
                    break;
                case "basic_facebook":
                    if (basicFacebookSwitch.isChecked()) {
                        freeFacebookSwitch.setEnabled(false);
                    } else {
                        freeFacebookSwitch.setEnabled(true);
                    }
                    break;
            }
        };

    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, so each resume adds the listener only once.
        myPrefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens on the same file read in onCreate.
        myPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    @Override

    public void onStart() {

        super.onStart();

        // ListView 设置padding
        final View view = getView();
        // getView() is null before the view exists, so restyling is skipped then.
        if (view != null) {
            final ListView listView = view.findViewById(android.R.id.list);
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(null);
            mListStyled = true;
        }  
    }
}
