package app.ui.handlers;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.ui.AppHelper;
import app.messenger.ActivityResultHandler;
import app.ui.utils.ThemeUtils;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;

import java.util.Objects;

public class MainTabListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public MainTabListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        ActivityResultHandler activityResultHandler;
        // tab.d picks the fragment to scroll: 0 is settings, 1 is the news feed and
        // notificationsTabIndex is social; any other value returns. 0 and 1 are tested first, so
        // they win if notificationsTabIndex equals either.
        int i = tab.d;
        if (i == 0) {
            activityResultHandler = this.activity.settingsFragment;
        } else if (i != 1) {
            MainActivity mainActivity = this.activity;
            if (i != mainActivity.notificationsTabIndex) {
                return;
            }
            activityResultHandler = mainActivity.socialFragment;
        } else {
            activityResultHandler = this.activity.newsFeedFragment;
        }
        activityResultHandler.scrollToTop();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int i;
        if (ThemeUtils.isDarkTheme(this.activity)) {
            i = ContextCompat.getColor(this.activity, R.color.dark_inactive_tabs);
        } else {
            i = ContextCompat.getColor(this.activity, R.color.tabs_notactivie);
        }
        Drawable drawable = tab.a;
        // Throws NullPointerException when tab.a is null instead of skipping the tint.
        Objects.requireNonNull(drawable);
        drawable.setColorFilter(i, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (ThemeUtils.isDarkTheme(this.activity)) {
            int color = ContextCompat.getColor(this.activity, android.R.color.white);
            Drawable drawable = tab.a;
            Objects.requireNonNull(drawable);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable drawable2 = tab.a;
            Objects.requireNonNull(drawable2);
            drawable2.setColorFilter(ThemeUtils.getThemeColor(this.activity), PorterDuff.Mode.SRC_IN);
        }
        int i = tab.d;
        MainActivity mainActivity = this.activity;
        SharedPreferences.Editor edit;
        String key;
        // Selecting the notifications or messages tab clears both the shown badge and its stored
        // counter. The notifications index is tested first, so if it equals 2 the messages branch
        // is never reached. Index 2 counts as messages only when hasMessagesTab is true.
        if (i == mainActivity.notificationsTabIndex) {
            mainActivity.updateNotificationsBadge(0);
            edit = this.activity.preferences.edit();
            key = "badge_counter_item";
        } else if (i == 2 && AppHelper.hasMessagesTab(mainActivity.preferences)) {
            this.activity.updateMessagesBadge(0);
            edit = this.activity.preferences.edit();
            key = "badge_counter_messages";
        } else {
            return;
        }
        edit.putInt(key, 0).apply();
    }
}
