/*
 * Tests the launcher activity's routing. From stored preferences it decides which screen to start:
 * the main screen, the blocked-hours screen, the PIN screen or the social web view. Each launch
 * builds a fresh activity with the given intent and advances the main looper by 200 ms, so routing
 * posted with a delay has run. The next started intent is then read from the activity's shadow.
 * Blocked-hour times are built relative to the current clock, so the test does not depend on when
 * it runs.
 */
package com.peldevia.makilite.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.pin.MakiPin;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SLoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private ShadowActivity launch(Intent intent) {
        SLoginActivity activity = Robolectric.buildActivity(SLoginActivity.class, intent).setup().get();
        // Advances the looper clock by 200 ms so that work posted with a delay runs before the
        // shadow is queried.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return shadowOf(activity);
    }

    private Intent next(Intent intent) {
        return launch(intent).getNextStartedActivity();
    }

    /**
     * Formats the current wall-clock time shifted by the given minutes as 24-hour HH:mm. For
     * example, 21:50 plus 120 gives "23:50". Calendar.add rolls over midnight, so 23:30 plus 60
     * gives "00:30".
     */
    private static String at(int minutesFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesFromNow);
        return String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Test
    public void firstLaunchOpensTheMainScreen() {
        // With untouched preferences the launch counts as the first one and routes to the main
        // screen.
        assertEquals(MainActivity.class.getName(), next(null).getComponent().getClassName());
    }

    @Test
    public void blockedHoursShowTheLockScreenUnlessUnlocked() {
        ArrayList<QuietHoursInterval> hours = new ArrayList<>();
        // Only the second interval contains the current time, from an hour ago to an hour ahead.
        // Routing must pick that interval and pass its own start and end, not the first
        // interval's.
        hours.add(new QuietHoursInterval("later", at(120), at(180)));
        hours.add(new QuietHoursInterval("now", at(-60), at(60)));
        PreferencesUtility.saveHoursIntervals(hours, context, "blocked_hours_keywords");

        Intent blocked = next(null);
        assertEquals(BlockedActivity.class.getName(), blocked.getComponent().getClassName());
        assertEquals(at(-60), blocked.getStringExtra("startTime"));
        assertEquals(at(60), blocked.getStringExtra("endTime"));

        // The isUnlock extra bypasses the blocked-hours check, so routing continues to the main
        // screen.
        Intent unlocked = next(new Intent().putExtra("isUnlock", true));
        assertEquals(MainActivity.class.getName(), unlocked.getComponent().getClassName());
    }

    @Test
    public void lockerAsksForThePinBeforeRouting() {
        prefs.edit().putBoolean("maki_locker", true).commit();
        ShadowActivity login = launch(null);
        Intent pin = login.getNextStartedActivity();
        assertEquals(MakiPin.class.getName(), pin.getComponent().getClassName());
        // The PIN screen is started with type 4, and nothing else is started until it returns.
        assertEquals(4, pin.getIntExtra("type", 0));
        assertEquals(null, login.getNextStartedActivity());

        // Feeding RESULT_OK back through receiveResult resumes routing, which then starts the main
        // screen.
        login.receiveResult(pin, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), login.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchesOpenTheFirstSite() {
        // Once the first launch is over, first_social picks the start site; twitter_first opens
        // the web view at the mobile host.
        prefs.edit().putBoolean("first_time_launch", false).putString("first_social", "twitter_first").commit();
        Intent twitter = next(null);
        assertEquals(SocialsOpenActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals("mobile.twitter.com", twitter.getStringExtra("url"));

        // last_social_first follows last_used_social_media; with power_saving on, the facebook
        // choice opens its mobile host.
        prefs.edit().putString("first_social", "last_social_first").putString("last_used_social_media", "facebook")
                .putBoolean("power_saving", true).commit();
        assertEquals("m.facebook.com", next(null).getStringExtra("url"));

        // With google_first and power saving off, the launch goes to the main screen and the
        // stored choice is rewritten to facebook_first.
        prefs.edit().putString("first_social", "google_first").putBoolean("power_saving", false).commit();
        assertEquals(MainActivity.class.getName(), next(null).getComponent().getClassName());
        assertEquals("facebook_first", prefs.getString("first_social", ""));
    }
}
