/*
 * Preference listener for the notifications screen. A notif_interval change sends a bare
 * com.maki.receiver broadcast. A chatheads change without overlay permission opens the permission
 * screen with request code 1000 and unchecks the switch.
 */
package app.settings.prefs;

import app.base.util.OverlayPermissions;

import android.content.Intent;
import android.content.SharedPreferences;

public final class ChatHeadsPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final NotificationsPrefsFragment fragment;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!key.equals("notif_interval")) {
            // Fires on any chatheads change, on or off, unless the fragment's
            // ignoreChatHeadsChange is set; the stored value itself isn't read.
            if (key.equals("chatheads") && !fragment.ignoreChatHeadsChange && !OverlayPermissions.canDrawOverlays(fragment.getActivity())) {
                fragment.startActivityForResult(OverlayPermissions.getPermissionIntent(fragment.getContext()), 1000);
                fragment.chatHeadsPref.setChecked(false);
            }
        } else {
            Intent intent = new Intent("com.maki.receiver");
            fragment.getActivity().sendBroadcast(intent);
        }
    }

    public ChatHeadsPrefListener(NotificationsPrefsFragment fragment) {
        this.fragment = fragment;
    }
}
