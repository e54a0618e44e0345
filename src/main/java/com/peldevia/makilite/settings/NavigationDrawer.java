/*
 * Shows the navigation drawer settings from their XML resource and sets the host activity's title
 * to the social_medias string on each start. On the first resume that has a view, it removes the
 * preference list's padding and dividers.
 */
package com.peldevia.makilite.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.peldevia.makilite.R;

public class NavigationDrawer extends PreferenceFragment {

    public boolean mListStyled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.navigation_preferences);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set title bar
        if (getActivity() != null)
            getActivity().setTitle(R.string.social_medias);


    }


    @Override
    public void onResume() {
        super.onResume();

        // mListStyled limits the restyle to once per fragment instance, so later resumes skip it.
        if (!mListStyled) {
            final View view = getView();
            if (view != null) {
                final ListView listView = view.findViewById(android.R.id.list);
                listView.setPadding(0, 0, 0, 0);
                listView.setDivider(null);
                mListStyled = true;
            }
        }
    }
}
