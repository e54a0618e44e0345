/*
 * An AsyncTask that loads and post-processes a ProfileInfo in the background, then pushes it into
 * the settings fragment's view on the main thread. It is started with execute on a MainActivity
 * whose settingsFragment may not be set yet.
 */
package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.peldevia.makibase.activities.MainActivity;

import app.messenger.ProfileInfoHandler;
import app.messenger.ProfileInfoSupplier;
import app.messenger.ProfileObserver;
import app.messenger.core.models.ProfileInfo;

/**
 * Run after the first sign-in: fetches the user's name and picture and shows them in the more
 * page's header, which was built before anyone was signed in.
 */
public class UserInfo extends AsyncTask<Void, Void, ProfileInfo> {

    @SuppressLint("StaticFieldLeak")
    private final MainActivity activity;

    public UserInfo(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ProfileInfo doInBackground(Void... voids) {
        try {
            // The result of ProfileInfoSupplier.load is passed through ProfileInfoHandler.INSTANCE
            // before it is returned. Any exception becomes null, which onPostExecute treats as
            // nothing to show.
            return ProfileInfoHandler.INSTANCE.apply(ProfileInfoSupplier.load());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProfileInfo info) {
        // All three checks are needed: a failed load gives null, and the fragment or its view may
        // not exist when the task finishes, so the result is dropped.
        if (info != null && activity.settingsFragment != null && activity.settingsFragment.getView() != null) {
            new ProfileObserver(activity.settingsFragment.getView()).onNext(info);
        }
    }
}
