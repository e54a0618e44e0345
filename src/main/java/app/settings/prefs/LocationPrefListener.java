package app.settings.prefs;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

public final class LocationPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PrivacyPrefsFragment fragment;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Acts only when allow_location turns true; turning it off, or a null key, does nothing. A
        // missing permission is requested with request code 1; a granted one needs nothing.
        if ("allow_location".equals(key) && sharedPreferences.getBoolean("allow_location", false)) {
            FragmentActivity activity = fragment.getActivity();
            Objects.requireNonNull(activity);
            int permission = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION");
            String[] permissions = {"android.permission.ACCESS_FINE_LOCATION"};
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(fragment.getActivity(), permissions, 1);
            }
        }
    }

    public LocationPrefListener(PrivacyPrefsFragment fragment) {
        this.fragment = fragment;
    }
}
