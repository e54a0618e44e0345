/*
 * Reacts to changes in MainActivity's tab bar. Reselecting a tab scrolls its page to the top, and
 * an unselected tab's icon gets the theme's inactive color. Selecting a tab tints its icon as
 * active and, for the notifications or messages tab, clears the badge both on screen and in
 * preferences.
 */
package app.ui.handlers;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.main.core.AppUtils;
import app.messenger.ActivityResultHandler;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.Objects;

public class MainTabListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public MainTabListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        ActivityResultHandler page;
        // The tab's position picks the page to scroll, in the tab order: 0 is the news feed,
        // notificationsTabIndex is social and the one after it is more (settings); any other
        // value returns.
        int position = tab.getPosition();
        if (position == 0) {
            page = this.activity.newsFeedFragment;
        } else if (position != this.activity.notificationsTabIndex + 1) {
            if (position != this.activity.notificationsTabIndex) {
                return;
            }
            page = this.activity.socialFragment;
        } else {
            page = this.activity.settingsFragment;
        }
        page.scrollToTop();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        int color;
        // Dark themes use their own inactive color resource; either color is applied in SRC_IN
        // mode, which recolors the icon while keeping its shape.
        if (ThemeUtils.isDarkTheme(this.activity)) {
            color = ContextCompat.getColor(this.activity, R.color.dark_inactive_tabs);
        } else {
            color = ContextCompat.getColor(this.activity, R.color.tabs_notactivie);
        }
        Drawable drawable = tab.getIcon();
        // Throws NullPointerException when the icon is null instead of skipping the tint.
        Objects.requireNonNull(drawable);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selected icons are white in dark themes and the theme color otherwise.
        if (ThemeUtils.isDarkTheme(this.activity)) {
            int color = ContextCompat.getColor(this.activity, android.R.color.white);
            Drawable drawable = tab.getIcon();
            Objects.requireNonNull(drawable);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            Drawable drawable = tab.getIcon();
            Objects.requireNonNull(drawable);
            drawable.setColorFilter(ThemeUtils.getThemeColor(this.activity), PorterDuff.Mode.SRC_IN);
        }
        int position = tab.getPosition();
        SharedPreferences.Editor edit;
        String key;
        // The notifications check comes first, so if notificationsTabIndex is 2, that position
        // clears the notifications badge and never the messages one; position 2 counts as messages
        // only when AppUtils.hasMessagesTab allows it.
        if (position == this.activity.notificationsTabIndex) {
            this.activity.updateNotificationsBadge(0);
            edit = this.activity.preferences.edit();
            key = "badge_counter_item";
        } else if (position == 2 && AppUtils.hasMessagesTab(this.activity.preferences)) {
            this.activity.updateMessagesBadge(0);
            edit = this.activity.preferences.edit();
            key = "badge_counter_messages";
        } else {
            return;
        }
        // The stored counter is reset along with the on-screen badge; any other tab returns before
        // this write.
        edit.putInt(key, 0).apply();
    }
}
