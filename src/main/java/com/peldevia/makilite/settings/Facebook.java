/*
 * Shows the Facebook settings screen from its XML resource and turns taps on two entries into
 * screen launches: "keyword_post" opens RemoveByKeywordActivity and "highlight_post" opens
 * HighlightByKeywordActivity. onCreate sets the fragment itself as the click listener for both,
 * and onPreferenceClick dispatches on the tapped key. onStart strips padding and dividers from the
 * preference list.
 */
package com.peldevia.makilite.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.HighlightByKeywordActivity;
import com.peldevia.makilite.activities.RemoveByKeywordActivity;

import java.util.Objects;

public class Facebook extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    public boolean mListStyled;
    public static final String mypreference = "mypref";
    SharedPreferences myPrefs;
    BottomSheetLayout bottomSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.facebook);
        if (getActivity() == null) return;
        // findPreference returns null for a key missing from the XML, which would make this call
        // throw.
        findPreference("keyword_post").setOnPreferenceClickListener(this);
        findPreference("highlight_post").setOnPreferenceClickListener(this);
        // requireNonNull throws a NullPointerException at once if the host activity has no
        // R.id.bottomsheet view.
        bottomSheet = Objects.requireNonNull(getActivity().findViewById(R.id.bottomsheet));
        myPrefs = getActivity().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        Intent intent;
        // A matching key starts its activity and returns true to mark the click handled; any other
        // key returns false, so the click is left to default handling.
        switch (preference.getKey()) {

            case "keyword_post":
                intent = new Intent(getActivity(), RemoveByKeywordActivity.class);
                startActivity(intent);
                break;
            case "highlight_post":
                intent = new Intent(getActivity(), HighlightByKeywordActivity.class);
                startActivity(intent);
                break;
            default:
                return false;
        }
        return true;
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
