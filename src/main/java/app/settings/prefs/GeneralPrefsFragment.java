/*
 * General settings screen that wires the Twitter-theme and icon entries to the click handler. It
 * keeps the icon entry's summary in step with the stored icon choice. On displays with no
 * navigation bar, it disables the navigation-bar color entry. Clicks either open an external page
 * or post a ChangeIconEvent, and onStop flags apply_changes.
 */
package app.settings.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.R;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import app.main.core.AppUtils;
import app.base.core.events.ChangeIconEvent;
import app.ui.utils.icons.IconChoice;

public class GeneralPrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    private IconPrefChangeListener iconListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.general);
        Context context = requireContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Preference twitterTheme = findPreference("twitter_theme");
        Objects.requireNonNull(twitterTheme);
        twitterTheme.setOnPreferenceClickListener(this);
        Preference changeAppIcon = findPreference("change_app_icon");
        Objects.requireNonNull(changeAppIcon);
        changeAppIcon.setOnPreferenceClickListener(this);
        updateIconSummary(changeAppIcon, sharedPreferences);
        // The summary is filled once here, then refreshed by the listener on each
        // maki_selected_icon change.
        // Kept in a field: SharedPreferences holds its listeners only weakly.
        iconListener = new IconPrefChangeListener(this, changeAppIcon, sharedPreferences);
        sharedPreferences.registerOnSharedPreferenceChangeListener(iconListener);
        Preference navColor = findPreference("nav_color");
        // Real metrics cover the whole display, while getMetrics gives the area apps can use, so
        // any difference is taken as space held by a navigation bar.
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        // No navigation bar takes screen space, so the setting can't apply
        if (!(realWidth - displayMetrics.widthPixels > 0 || realHeight - displayHeight > 0)) {
            // nav_color has to exist only when it must be disabled.
            Objects.requireNonNull(navColor);
            // Disable the preference
            navColor.setEnabled(false);
            // Make it unselectable
            navColor.setSelectable(false);
            navColor.setSummary(getString(R.string.not_supported));
        }
    }

    public final void updateIconSummary(Preference preference, SharedPreferences sharedPreferences) {
        // The stored int is an IconChoice ordinal. When unset it is 0, the first constant, and it
        // must stay below values().length or the lookup throws.
        int ordinal = sharedPreferences.getInt("maki_selected_icon", 0);

        IconChoice[] values = IconChoice.values();

        IconChoice selectedIcon = values[ordinal];
        // current_icon is a format string that takes the chosen icon's label.
        preference.setSummary(getResources().getString(R.string.current_icon, getString(selectedIcon.labelRes)));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("twitter_theme".equals(key)) {

            // Opens the fixed display-settings page through AppUtils.openLink.
            AppUtils.openLink("https://mobile.twitter.com/i/display", requireContext());
        } else if (!"change_app_icon".equals(key)) {
            return false;
        } else {
            // The click only posts the event on the default EventBus; no preference is written
            // here.
            EventBus.getDefault().post(new ChangeIconEvent());
        }
        return true;
    }


    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onStop() {
        super.onStop();
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // Every stop sets apply_changes; apply() persists asynchronously.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("apply_changes", true).apply();
    }
}
