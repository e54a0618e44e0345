/*
 * Acts as the launch screen that decides which activity opens next and then finishes itself.
 * onCreate first checks the intervals stored under "blocked_hours_keywords". If the current time
 * falls inside one and the intent lacks a true "isUnlock" extra, BlockedActivity opens with that
 * interval's start and end. Otherwise launchHomeScreen either asks for the PIN through MakiPin,
 * whose result arrives in onActivityResult, or posts a LaunchStartRunnable after 100 ms, which
 * leads to startApp. Both paths end in loadActivities, which picks a destination from the
 * "first_social" preference and, in last-social mode, from "last_used_social_media".
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.handlers.LaunchStartRunnable;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;
import com.peldevia.makilite.pin.MakiPin;
import com.peldevia.makilite.pin.managers.AppLockActivity;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.ArrayList;

public class SLoginActivity extends AppCompatActivity {

    /**
     * Request code for the PIN unlock screen; onActivityResult routes onward only for this code.
     */
    private static final int REQUEST_CODE_ENABLE = 11;

    private SharedPreferences preferences;
    /**
     * Set by onCreate when the current time lies inside a blocked interval, together with that
     * interval's start and end times.
     */
    boolean isBlocked = false;
    String blockStartTime;
    String blockEndTime;

    /**
     * Passes the blocked range as the startTime and endTime extras and finishes, so going back
     * does not return to this screen.
     */
    private void launchBlockedActivity(String startTime, String endTime) {
        Intent intent = new Intent(this, BlockedActivity.class);

        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);

        startActivity(intent);
        finish();
    }

    private void launchHomeScreen() {
        Methods.setSettings(this);

        // maki_locker defaults to false; when it is on, the PIN screen starts with the UNLOCK_PIN
        // type and routing waits for its result.
        if (preferences.getBoolean("maki_locker", false)) {
            Intent enableIntent = new Intent(this, MakiPin.class);
            enableIntent.putExtra("type", AppLockActivity.UNLOCK_PIN);
            startActivityForResult(enableIntent, REQUEST_CODE_ENABLE);
        } else {
            // A Handler built without a looper uses the current thread's, here the main thread, so
            // the runnable runs on the UI thread about 100 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new LaunchStartRunnable(this), 100);
        }
    }

    /**
     * Routes to the destination; posted through LaunchStartRunnable.
     */
    public void startApp() {
        loadActivities();
    }

    private void loadActivities() {
        // Every flag compares the same first_social value, which defaults to empty, against one
        // fixed token, so at most one is true. An empty or unknown value matches none, and once
        // past the first-launch check nothing is started and nothing is finished.
        boolean isFacebook = preferences.getString("first_social", "").equals("facebook_first");
        boolean isTwitter = preferences.getString("first_social", "").equals("twitter_first");
        boolean isInstagram = preferences.getString("first_social", "").equals("instagram_first");
        boolean isGoogle = preferences.getString("first_social", "").equals("google_first");
        boolean isTumblr = preferences.getString("first_social", "").equals("tumblr_first");
        boolean isReddit = preferences.getString("first_social", "").equals("reddit_first");
        boolean isVk = preferences.getString("first_social", "").equals("vk_first");
        boolean isPinterest = preferences.getString("first_social", "").equals("pinterest_first");
        boolean isTelegram = preferences.getString("first_social", "").equals("telegram_first");
        boolean isLinkedIn = preferences.getString("first_social", "").equals("linkedin_first");
        boolean isLastSocial = preferences.getString("first_social", "").equals("last_social_first");

        // launch the main intent and finish the splash
        if (preferences.getBoolean("first_time_launch", true)) {
            startActivity(new Intent(SLoginActivity.this, MainActivity.class));
            finish();
            return;
        }

        // In last-social mode the destination comes from last_used_social_media, which defaults to
        // "facebook"; a value that no case matches starts nothing.
        if (isLastSocial) {
            String lastSocial = preferences.getString("last_used_social_media", "facebook");
            switch (lastSocial) {
                case "facebook":
                    // With power saving on, mobile Facebook opens in SocialsOpenActivity instead of
                    // MainActivity.
                    if (preferences.getBoolean("power_saving", false)) {
                        Intent intent = new Intent(this, SocialsOpenActivity.class);
                        intent.putExtra("url", "m.facebook.com");
                        startActivity(intent);
                        finish();
                    } else {
                        startActivity(new Intent(SLoginActivity.this, MainActivity.class));
                        finish();
                    }
                    break;
                // Apart from the facebook and google cases, each case opens SocialsOpenActivity
                // with a fixed host in the url extra; for example "instagram" gives
                // "instagram.com".
                case "instagram": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "instagram.com");
                    startActivity(intent);
                    finish();
                    break;
                }
                // google routes exactly like facebook and then rewrites first_social to
                // facebook_first, which also ends last-social mode, so the next launch takes the
                // isFacebook branch.
                case "google": {
                    Intent intent;
                    if (preferences.getBoolean("power_saving", false)) {
                        intent = new Intent(this, SocialsOpenActivity.class);
                        intent.putExtra("url", "m.facebook.com");
                    } else {
                        intent = new Intent(SLoginActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    preferences.edit().putString("first_social", "facebook_first").apply();
                    break;
                }
                case "twitter": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "mobile.twitter.com");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "tumblr": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "tumblr.com");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "reddit": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "reddit.com");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "vk": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "vk.com");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "pinterest": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "pinterest.com");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "telegram": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "web.telegram.org");
                    startActivity(intent);
                    finish();
                    break;
                }
                case "linkedin": {
                    Intent intent = new Intent(this, SocialsOpenActivity.class);
                    intent.putExtra("url", "www.linkedin.com");
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        } else if (isFacebook) {
            // power_saving defaults to false; when it is on, the mobile site opens in
            // SocialsOpenActivity instead of MainActivity.
            if (preferences.getBoolean("power_saving", false)) {
                Intent intent = new Intent(this, SocialsOpenActivity.class);
                intent.putExtra("url", "m.facebook.com");
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(SLoginActivity.this, MainActivity.class));
                finish();
            }
        } else if (isTwitter) {
            // Example: a first_social of "twitter_first" makes only isTwitter true, so
            // SocialsOpenActivity opens with url "mobile.twitter.com".
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "mobile.twitter.com");
            startActivity(intent);
            finish();
        } else if (isInstagram) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "instagram.com");
            startActivity(intent);
            finish();
        } else if (isGoogle) {
            Intent intent;
            if (preferences.getBoolean("power_saving", false)) {
                intent = new Intent(this, SocialsOpenActivity.class);
                intent.putExtra("url", "m.facebook.com");
            } else {
                intent = new Intent(SLoginActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();

            // Stores facebook_first so that later launches take the isFacebook branch instead of
            // this one.
            preferences.edit().putString("first_social", "facebook_first").apply();
            Toast.makeText(this, "Now should be changed to Facebook, not Google", Toast.LENGTH_SHORT).show();
        } else if (isTumblr) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "tumblr.com");
            startActivity(intent);
            finish();
        } else if (isReddit) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "reddit.com");
            startActivity(intent);
            finish();
        } else if (isVk) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "vk.com");
            startActivity(intent);
            finish();
        } else if (isTelegram) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "web.telegram.org");
            startActivity(intent);
            finish();
        } else if (isPinterest) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "pinterest.com");
            startActivity(intent);
            finish();
        } else if (isLinkedIn) {
            Intent intent = new Intent(this, SocialsOpenActivity.class);
            intent.putExtra("url", "www.linkedin.com");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not inspected, so routing continues whatever the PIN screen returns.
        // Any matched branch in loadActivities finishes on its own; this extra call also closes
        // the splash when nothing matched.
        if (requestCode == REQUEST_CODE_ENABLE) {
            loadActivities();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that whatever it applies is in place before the
        // activity's window and layout are created.
        ThemeUtils.setAppColor(this, this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        Methods.setSettings(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // An "isUnlock" extra of true skips the blocked-hours screen even inside a blocked
        // interval.
        boolean isUnlockedLock = getIntent().getBooleanExtra("isUnlock", false);

        // Blocked hours
        ArrayList<QuietHoursInterval> listOfIntervals = PreferencesUtility.getHoursIntervals(this, "blocked_hours_keywords");

        // The first interval whose start-to-end range ThemeUtils.isCorrectTime accepts wins; any
        // later matches are ignored.
        for (QuietHoursInterval interval : listOfIntervals) {
            if (ThemeUtils.isCorrectTime(interval.getStartTime(), interval.getEndTime())) {
                isBlocked = true;
                blockStartTime = interval.getStartTime();
                blockEndTime = interval.getEndTime();
                break;
            }
        }

        if (isBlocked && !isUnlockedLock) {
            launchBlockedActivity(blockStartTime, blockEndTime);
        } else {
            launchHomeScreen();
        }
    }
}
