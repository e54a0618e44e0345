/*
 * Preference listener for the notifications screen. A notif_interval change broadcasts a bare
 * com.maki.receiver intent. A chatheads change without overlay permission opens the permission
 * screen with request code 1000 and unchecks the switch.
 */
package app.settings.prefs;

import app.base.util.OverlayPermissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Objects;

public final class NotifIntervalPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationsPrefsFragment fragment;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!key.equals("notif_interval")) {
            // Fires on any chatheads change, on or off; the stored value isn't read.
            if (key.equals("chatheads") && !fragment.ignoreChatHeadsChange && !OverlayPermissions.canDrawOverlays(fragment.getActivity())) {
                Context context = fragment.getContext();
                Objects.requireNonNull(context);
                fragment.startActivityForResult(OverlayPermissions.getPermissionIntent(context), 1000);
                // The flag is raised only around setChecked(false), so a chatheads change
                // delivered during that call fails the flag test above instead of reopening the
                // permission screen.
                fragment.ignoreChatHeadsChange = true;
                fragment.chatHeadsPref.setChecked(false);
                fragment.ignoreChatHeadsChange = false;
            }
        } else {
            Intent intent = new Intent("com.maki.receiver");
            Activity activity = fragment.getActivity();
            Objects.requireNonNull(activity);
            activity.sendBroadcast(intent);
        }
    }

    public NotifIntervalPrefListener(NotificationsPrefsFragment fragment) {
        this.fragment = fragment;
    }
}
