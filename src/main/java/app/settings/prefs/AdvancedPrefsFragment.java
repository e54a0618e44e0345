/*
 * Advanced settings screen whose clear_cache entry wipes the app's data directory and then ends
 * the app's own process. The lib, shared_prefs and databases entries are kept. deleteRecursively
 * removes each other entry, and every onStop flags apply_changes in the default preferences.
 */
package app.settings.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.peldevia.makilite.R;

import java.io.File;
import java.util.Objects;

public final class AdvancedPrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.advanced);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Preference clearCache = findPreference("clear_cache");
        Objects.requireNonNull(clearCache);
        clearCache.setOnPreferenceClickListener(this);
    }

    @Override
    @SuppressLint("UseRequireInsteadOfGet")
    public boolean onPreferenceClick(Preference preference) {
        Objects.requireNonNull(preference);
        if ("clear_cache".equals(preference.getKey())) {
            Activity activity = getActivity();
            Objects.requireNonNull(activity);
            Context applicationContext = activity.getApplicationContext();
            File cacheDir = applicationContext.getCacheDir();
            // The data directory is taken as the cache directory's parent; for example,
            // .../app/cache gives .../app.
            String parent = cacheDir.getParent();
            Objects.requireNonNull(parent);
            File dataDir = new File(parent);
            if (dataDir.exists()) {
                String[] names = dataDir.list();
                int length = names.length;
                for (int i = 0; i < length; i++) {
                    String name = names[i];
                    // Keep native libraries, preferences and databases
                    if (!"lib".equals(name) && !"shared_prefs".equals(name) && !"databases".equals(name)) {
                        // The result is ignored, so one failed entry doesn't stop the loop over
                        // the others.
                        deleteRecursively(new File(dataDir, name));
                    }
                }
            }
            // The process is killed right after the loop, whether or not every entry was removed.
            Process.killProcess(Process.myPid());
            return true;
        }
        return false;
    }


    /**
     * Deletes depth-first: a directory's children go before the directory itself, because
     * File.delete fails on a non-empty directory. The first failure returns false at once and
     * leaves the remaining children in place. A plain file returns its own delete result.
     */
    public final boolean deleteRecursively(File file) {
        if (!file.isDirectory()) {
            return file.delete();
        }
        String[] names = file.list();
        for (String name : names) {
            if (!deleteRecursively(new File(file, name))) {
                return false;
            }
        }
        return file.delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is set on every stop, whether or not a setting changed; apply() writes
        // asynchronously.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("apply_changes", true).apply();
    }

}
