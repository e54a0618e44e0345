package com.peldevia.makilite.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;

import app.messenger.ProfileInfoSupplier;
import app.messenger.core.models.ProfileInfo;
import es.dmoral.toasty.Toasty;

/**
 * Run after the first sign-in: fetches the user's profile and greets them by name.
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
            return ProfileInfoSupplier.load();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ProfileInfo info) {
        if (info != null && info.name != null && !info.name.isEmpty() && !activity.isFinishing()) {
            Toasty.info(activity, activity.getString(R.string.welcome_user, info.name), Toast.LENGTH_SHORT, true).show();
        }
    }
}
