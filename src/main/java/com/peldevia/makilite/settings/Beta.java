/*
 * Shows the beta settings screen from its XML resource and watches the app's default shared
 * preferences while the fragment is resumed. Whenever any key there changes, the listener stores
 * "changed" as "true" in that same file. The listener is built in onCreate, registered in onResume
 * and removed in onPause, so changes made while the screen is paused are not recorded by it.
 */
package com.peldevia.makilite.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.PlusActivity;

public class Beta extends PreferenceFragment {

    public boolean mListStyled;
    /**
     * Name of the private preferences file opened into myPrefs, a different file from the default
     * preferences the listener watches.
     */
    public static final String mypreference = "mypref";
    SharedPreferences myPrefs;
    SwitchPreference chatHeadsSwitch;

    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener myPrefListner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.beta);
        // With no attached activity there is no context, so the preference fields stay null.
        if (getActivity() == null) return;
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        myPrefs = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // The cast holds only if the "chatheads" entry in the beta XML is a SwitchPreference.
        chatHeadsSwitch = (SwitchPreference) findPreference("chatheads");

        myPrefListner = (sharedPreferences, key) -> {
            // Runs before the switch, so a change to any key sets the flag.
            preferences.edit().putString("changed", "true").apply();
            boolean showDialog = false;
            switch (key) {
                case "chatheads":
                    preferences.getBoolean("maki_plus", true);
                    if (showDialog && preferences.getBoolean("chatheads", true)) {
                        startActivity(new Intent(getActivity(), PlusActivity.class));
                        chatHeadsSwitch.setChecked(false);
                    }
                    break;
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(myPrefListner);
        preferences.getBoolean("maki_plus", true);
        if (false) {
            chatHeadsSwitch.setChecked(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so the listener is attached only while the
        // fragment is in the foreground.
        preferences.registerOnSharedPreferenceChangeListener(myPrefListner);
        preferences.getBoolean("maki_plus", true);
        if (false) {
            chatHeadsSwitch.setChecked(false);
        }
    }

    @Override

    public void onStart() {

        super.onStart();

        // ListView 设置padding
        final View view = getView();
        if (view != null) {
            // Assumes the layout's android.R.id.list is a ListView.
            final ListView listView = view.findViewById(android.R.id.list);
            // Zero padding lets rows reach the list edges, and setDivider(null) drops the lines
            // between rows.
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(null);
            mListStyled = true;
        }
        preferences.getBoolean("maki_plus", true);
        if (false) {
            chatHeadsSwitch.setChecked(false);
        }
    }
}
