/*
 * Facebook settings screen where two entries open keyword editors. The click handler picks the
 * target activity, the preferences key that activity edits and its title. onStop flags
 * apply_changes in the default preferences.
 */
package app.settings.prefs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.activities.HighlightByKeywordActivity;
import com.peldevia.makilite.activities.RemoveByKeywordActivity;
import com.peldevia.makilite.R;

import java.util.Objects;

public class FacebookPrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.facebook);
        // Without an activity, the click listeners aren't attached, so neither entry responds.
        if (getActivity() != null) {
            Preference keywordPost = findPreference("keyword_post");
            // Throws NullPointerException if facebook.xml lacks the key.
            Objects.requireNonNull(keywordPost);
            keywordPost.setOnPreferenceClickListener(this);
            Preference highlightPost = findPreference("highlight_post");
            Objects.requireNonNull(highlightPost);
            highlightPost.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Intent intent;
        int titleRes;
        // keyword_post opens RemoveByKeywordActivity and highlight_post HighlightByKeywordActivity. keyword_post
        // edits post_blocked_keywords, highlight_post edits post_highlighted_keywords. Any other
        // key returns false.
        if (!key.equals("keyword_post")) {
            if (!key.equals("highlight_post")) {
                return false;
            }
            intent = new Intent(getActivity(), HighlightByKeywordActivity.class);
            intent.putExtra("inputPreference", "post_highlighted_keywords");
            titleRes = R.string.highlight_posts;
        } else {
            intent = new Intent(getActivity(), RemoveByKeywordActivity.class);
            intent.putExtra("inputPreference", "post_blocked_keywords");
            titleRes = R.string.blocked_keywords;
        }
        // The title is resolved here, after the branch has picked titleRes, so both activities get
        // it under the same extra name.
        intent.putExtra("title", getString(titleRes));
        startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        // Throws if the fragment is already detached from its activity.
        Objects.requireNonNull(activity);
        // Set on every stop; apply() persists asynchronously.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("apply_changes", true).apply();
    }
}
