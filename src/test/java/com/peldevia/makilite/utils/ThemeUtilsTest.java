/*
 * Checks ThemeUtils' string and time helpers and its choice of theme from preferences.
 * isCorrectTime takes start and end strings and a minute of the day, includes the start, excludes
 * the end and wraps past midnight when the end is earlier. Theme tests write themes_preference,
 * auto_night, startTime and endTime into default preferences and then read the theme checks. The
 * script facebookTheme injects is read back from the WebView shadow.
 */
package com.peldevia.makilite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void isCorrectTimeHandlesSameDayAndOvernightIntervals() {
        // Overnight example: 22:00 to 6:30 holds minute 1380 and minute 389, but not 390 or noon.
        // An empty start returns false.
        assertTrue(ThemeUtils.isCorrectTime("22:00", "6:30", 23 * 60));
        assertTrue(ThemeUtils.isCorrectTime("22:00", "6:30", 6 * 60 + 29));
        assertFalse(ThemeUtils.isCorrectTime("22:00", "6:30", 6 * 60 + 30));
        assertFalse(ThemeUtils.isCorrectTime("22:00", "6:30", 12 * 60));
        // Same-day example: minute 540 is inside, while 1020 and 539 are not.
        assertTrue(ThemeUtils.isCorrectTime("9:00", "17:00", 9 * 60));
        assertFalse(ThemeUtils.isCorrectTime("9:00", "17:00", 17 * 60));
        assertFalse(ThemeUtils.isCorrectTime("9:00", "17:00", 8 * 60 + 59));
        assertFalse(ThemeUtils.isCorrectTime("", "17:00", 10 * 60));
    }

    @Test
    public void processImageUrlFromStyleStringTakesTheUrlOrNothing() {
        // CSS hex escapes are decoded, each followed by a space: \3a a colon, \3d an equals sign,
        // \26 an ampersand.
        assertEquals("https://scontent.example/p.jpg?a=1&b=2",
                ThemeUtils.processImageUrlFromStyleString(
                        "background-image: url('https\\3a //scontent.example/p.jpg?a\\3d 1\\26 b\\3d 2');"));
        // Quotes around the url are optional, text after it is ignored, and a style with no url
        // gives null.
        assertEquals("https://x.example/i.png",
                ThemeUtils.processImageUrlFromStyleString("background:url(\"https://x.example/i.png\")"));
        assertEquals("https://x.example/i.png",
                ThemeUtils.processImageUrlFromStyleString("background:url(https://x.example/i.png) no-repeat"));
        assertNull(ThemeUtils.processImageUrlFromStyleString("width: 40px; height: 40px"));
    }

    @Test
    public void themeFollowsPreferenceAndNightHours() {
        prefs.edit().putString("themes_preference", "darktheme").commit();
        assertTrue(ThemeUtils.isDarkTheme(app));
        assertFalse(ThemeUtils.isBlackTheme(app));
        prefs.edit().putString("themes_preference", "mreddark").commit();
        // mreddark counts as the black theme.
        assertTrue(ThemeUtils.isBlackTheme(app));

        Calendar now = Calendar.getInstance();
        // Minute of the day now. Night hours are first set to one hour either side of it, then
        // moved to start an hour ahead so that now falls outside.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        prefs.edit().putString("themes_preference", "").putBoolean("auto_night", true)
                .putString("startTime", hhmm(minute - 60)).putString("endTime", hhmm(minute + 60)).commit();
        assertTrue(ThemeUtils.isNightTime(app));
        assertTrue(ThemeUtils.isDarkTheme(app));
        prefs.edit().putString("startTime", hhmm(minute + 60)).putString("endTime", hhmm(minute + 120)).commit();
        assertFalse(ThemeUtils.isNightTime(app));
        assertFalse(ThemeUtils.isDarkTheme(app));
    }

    @Test
    public void facebookThemeInjectsTheColoursOfTheStyle() {
        WebView view = new WebView(app);
        ThemeUtils.facebookTheme(app, view);
        String light = Shadows.shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(light, light.contains("maki_theme") && light.contains("#3B5998"));

        prefs.edit().putString("themes_preference", "darktheme").commit();
        ThemeUtils.facebookTheme(app, view);
        String dark = Shadows.shadowOf(view).getLastEvaluatedJavascript();
        // The dark style's colour must appear, and no @bg@ placeholder may remain in the script.
        assertTrue(dark, dark.contains("#15202B") && !dark.contains("@bg@"));
    }

    /**
     * Wraps any minute count into 0 to 1439, including negatives. Example: -30 becomes 1410,
     * written 2330 with no colon.
     */
    private static String hhmm(int minutes) {
        int m = ((minutes % 1440) + 1440) % 1440;
        return String.format(Locale.US, "%02d%02d", m / 60, m % 60);
    }
}
