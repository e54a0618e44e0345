/*
 * Works out the current style from the preferences and the clock, maps it to styles, colours and
 * window bars, and themes web pages by injecting CSS from the assets. getCurrentTheme is the
 * single source: every style check calls it again, re-reading the preferences and the time, and
 * stores the answer in currentTheme. CSS goes in through injectCssText, which keeps one style
 * element per id, so calls that share an id (maki_base, maki_theme, maki_site) replace each other
 * instead of piling up. Placeholders such as @bg@ in the assets are filled with '#RRGGBB' values
 * from hex before injection.
 */
package com.peldevia.makilite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.peldevia.makilite.R;
import com.peldevia.makilite.helpers.Helpers;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.main.core.types.ThemeStyle;

/**
 * The app's theme, read from themes_preference and auto_night (with startTime/endTime, "HHmm"),
 * its colours, and the CSS that themes the web pages (assets under themes/).
 */
public class ThemeUtils {

    /** The style last worked out by getCurrentTheme (each screen's theming call updates it). */
    public static ThemeStyle currentTheme = ThemeStyle.Light;

    /**
     * Group 1 captures an optional quote, and \1 requires the same quote to close it; group 2 is
     * the lazily matched address. Example: url( 'a.jpg' ) gives 'a.jpg'.
     */
    private static final Pattern CSS_URL = Pattern.compile("url\\(\\s*(['\"]?)(.*?)\\1\\s*\\)");

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The chosen style; auto_night turns a light choice into DarkBlue during the night hours. */
    public static ThemeStyle getCurrentTheme(Context context) {
        SharedPreferences p = prefs(context);
        ThemeStyle style = ThemeStyle.fromPreference(p.getString("themes_preference", ""));
        // auto_night only changes the Light choice; a dark style stays as chosen at all hours.
        if (style == ThemeStyle.Light && p.getBoolean("auto_night", false) && isNightTime(context)) {
            style = ThemeStyle.DarkBlue;
        }
        // Written on every call, including the calls made by isDarkTheme, isBlackTheme and the
        // colour helpers.
        currentTheme = style;
        return style;
    }

    public static boolean isDarkTheme(Context context) {
        // Every style except Light counts as dark, including DarkBlue set by auto_night.
        return getCurrentTheme(context) != ThemeStyle.Light;
    }

    /** The black-background styles. */
    public static boolean isBlackTheme(Context context) {
        ThemeStyle style = getCurrentTheme(context);
        return style == ThemeStyle.MaterialDark || style == ThemeStyle.RedDark;
    }

    /** Whether now lies within the auto-night hours startTime to endTime (stored as "HHmm"). */
    public static boolean isNightTime(Context context) {
        SharedPreferences p = prefs(context);
        Calendar now = Calendar.getInstance();
        // The defaults run from 20:00 to 07:00. Stored '2000' and '0700' give 1200 and 420
        // minutes, so at 23:30 (1410) the start is after the end and the midnight branch of
        // isInInterval answers true.
        return isInInterval(hhmmToMinutes(p.getString("startTime", "2000")),
                hhmmToMinutes(p.getString("endTime", "0700")),
                now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    }

    /** Whether now lies within the interval given as "H:mm" start and end times. */
    public static boolean isCorrectTime(String startTime, String endTime) {
        Calendar now = Calendar.getInstance();
        return isCorrectTime(startTime, endTime, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
    }

    static boolean isCorrectTime(String startTime, String endTime, int nowMinutes) {
        try {
            // Example: '22:30' to '6:00' at 01:00 gives 1350, 360 and 60, which falls inside the
            // interval that wraps past midnight.
            return isInInterval(colonToMinutes(startTime), colonToMinutes(endTime), nowMinutes);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** An interval whose end is not after its start runs across midnight. */
    static boolean isInInterval(int start, int end, int now) {
        if (start <= end) {
            // The interval is half-open: the start minute is inside and the end minute is not.
            // Equal start and end give an empty interval that is never true.
            return now >= start && now < end;
        }
        return now >= start || now < end;
    }

    private static int colonToMinutes(String time) {
        String[] parts = time.trim().split(":");
        // Splits on ':' and reads only the first two parts, so any extra part such as seconds is
        // ignored.
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    private static int hhmmToMinutes(String time) {
        // Short values are padded with zeros on the left, so '700' becomes '0700', which is 420
        // minutes. The hours are the first two characters and the minutes the last two.
        String t = time.length() < 4 ? "0000".substring(time.length()) + time : time;
        return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(t.length() - 2));
    }

    public static int getColorPrimary(Context context) {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public static int getAccentColor(Context context) {
        return ContextCompat.getColor(context, R.color.colorAccent);
    }

    /** The colour of the selected tab icon; the same as the accent colour the tabs start with. */
    public static int getThemeColor(Context context) {
        return getAccentColor(context);
    }

    /** A colour attribute of the context's theme, e.g. R.attr.maki_toolbarBackground. */
    public static int getThemeColor(int attr, Context context) {
        TypedValue value = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(attr, value, true)) {
            // resolveRefs is true. When the attribute leads to a resource, that resource is read
            // as a colour through ContextCompat; otherwise the resolved data is taken as the
            // colour itself.
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        // An attribute that does not resolve gives the primary colour, or black when there is no
        // context at all.
        return context != null ? getColorPrimary(context) : Color.BLACK;
    }

    /** The page background colour of the current style. */
    private static int getBackgroundColor(Context context) {
        switch (getCurrentTheme(context)) {
            case DarkBlue:
                return ContextCompat.getColor(context, R.color.dark_theme_main);
            case DarkBlueOld:
                return ContextCompat.getColor(context, R.color.dark_theme_main_old);
            case Light:
                return ContextCompat.getColor(context, R.color.white);
            default:
                // MaterialDark, RedDark and every other style get black.
                return ContextCompat.getColor(context, R.color.black);
        }
    }

    private static int themeRes(Context context) {
        switch (getCurrentTheme(context)) {
            case Light:
                return R.style.AppTheme;
            case DarkBlue:
            case DarkBlueOld:
                return R.style.AppTheme_Dark;
            default:
                // Every style other than Light and the two DarkBlue ones maps to the black theme.
                return R.style.AppTheme_Black;
        }
    }

    /** Applies the style to a screen before its views are made, and colours its status bar. */
    public static void setSettingsTheme(Activity activity, Context context) {
        activity.setTheme(themeRes(context));
        // Light keeps the status bar colour from its theme; every other style forces black.
        if (getCurrentTheme(context) != ThemeStyle.Light) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    /** Like setSettingsTheme; with nav_color set the navigation bar takes the bar colour too. */
    public static void setAppColor(Context context, Activity activity) {
        if (context == null || activity == null) return;
        setSettingsTheme(activity, context);
        if (prefs(context).getBoolean("nav_color", false)) {
            // The same choice as Methods.setSettings: black for any dark style, colorPrimaryDark
            // otherwise.
            activity.getWindow().setNavigationBarColor(isDarkTheme(context)
                    ? ContextCompat.getColor(context, R.color.black)
                    : ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /** Gives a service's context the app style, so the colours it resolves follow the theme. */
    public static void setNotificationColor(Context context) {
        context.setTheme(themeRes(context));
    }

    /** Whether a bar background is a dark solid colour (the night or dark style already set). */
    public static boolean checkColor(Drawable drawable) {
        if (!(drawable instanceof ColorDrawable)) return false;
        int c = ((ColorDrawable) drawable).getColor();
        // Weighted luminance from 0 to 1. #333333 gives 0.2 and counts as dark, while #808080
        // gives about 0.5 and does not; a fully transparent colour never counts as dark.
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return Color.alpha(c) > 0 && luminance < 0.25;
    }

    /** The URL inside a style string's url(...), un-escaped; null when there is none. */
    public static String processImageUrlFromStyleString(String style) {
        if (style == null) return null;
        Matcher m = CSS_URL.matcher(style);
        // Only the first url(...) in the string is used.
        if (!m.find()) return null;
        return Helpers.decodeImg(m.group(2).trim());
    }

    // ---- web page theming ----

    public static void backgoundColorStyle(Activity activity, WebView view) {
        if (activity != null && view != null) view.setBackgroundColor(getBackgroundColor(activity));
    }

    /** Injects the CSS that every Facebook page gets. */
    public static void pageStarted(Context context, WebView view) {
        if (context == null || view == null) return;
        // The id maki_base is fixed, so repeated calls on one page replace the element rather than
        // add more.
        injectCssText(view, "maki_base", readAsset(context, "themes/facebook.css"));
    }

    /** Injects the Facebook colours of the current style. */
    public static void facebookTheme(Context context, WebView view) {
        if (context == null || view == null) return;
        if (isDarkTheme(context)) {
            injectCssText(view, "maki_theme", darkCss(context));
        } else {
            // The light sheet takes only the primary colour, which is written over each @primary@
            // placeholder.
            injectCssText(view, "maki_theme", readAsset(context, "themes/light.css")
                    .replace("@primary@", hex(getColorPrimary(context))));
        }
    }

    /** Applies the page CSS and colours again once a Facebook page has loaded. */
    public static void pageFinished(WebView view, String url) {
        // Non-Facebook pages are skipped. For Facebook both sheets are set again, and the fixed
        // ids turn this into a replacement, not a second copy.
        if (view == null || url == null || !url.contains("facebook")) return;
        pageStarted(view.getContext(), view);
        facebookTheme(view.getContext(), view);
    }

    public static void pageStartedTumblr(Context context, WebView view) {
        siteCss(context, view);
    }

    public static void pageStartedReddit(Context context, WebView view) {
        siteCss(context, view);
    }

    public static void pageStartedInstagram(Context context, WebView view) {
        siteCss(context, view);
    }

    public static void pageStartedVK(Context context, WebView view) {
        siteCss(context, view);
    }

    public static void pageStartedDarkTumblr(Context context, WebView view) {
        siteDarkCss(context, view);
    }

    public static void pageStartedDarkInstagram(Context context, WebView view) {
        siteDarkCss(context, view);
    }

    public static void pageStartedDarkVK(Context context, WebView view) {
        siteDarkCss(context, view);
    }

    public static void pageStartedDarkTelegram(Context context, WebView view) {
        siteDarkCss(context, view);
    }

    /**
     * Every listed site shares one sheet, sites.css, under the id maki_site. The Dark variants add
     * the dark colours on top under maki_theme.
     */
    private static void siteCss(Context context, WebView view) {
        if (context == null || view == null) return;
        injectCssText(view, "maki_site", readAsset(context, "themes/sites.css"));
    }

    private static void siteDarkCss(Context context, WebView view) {
        if (context == null || view == null) return;
        siteCss(context, view);
        injectCssText(view, "maki_theme", darkCss(context));
    }

    /** Web view settings and background for a themed page. */
    public static void prepareWebView(Activity activity, WebView view) {
        Helpers.setUpWebViewSettings(activity, view.getSettings());
        backgoundColorStyle(activity, view);
    }

    /** Injects the dark colours when a dark style is on; light pages keep their own. */
    public static void applyTheme(Activity activity, WebView view) {
        if (isDarkTheme(activity)) injectCssText(view, "maki_theme", darkCss(activity));
    }

    /** Injects a CSS file from the assets. */
    public static void injectCss(Activity activity, WebView view, String assetPath) {
        // The id is the path with every non-alphanumeric character turned into '_', so
        // 'themes/dark.css' gives 'maki_themes_dark_css'. This keeps quotes out of the id that is
        // placed inside the script.
        injectCssText(view, "maki_" + assetPath.replaceAll("[^A-Za-z0-9]", "_"), readAsset(activity, assetPath));
    }

    static String darkCss(Context context) {
        // A missing dark.css reads as '', every replace leaves it empty, and injectCssText then
        // does nothing.
        return readAsset(context, "themes/dark.css")
                .replace("@bg@", hex(getBackgroundColor(context)))
                .replace("@card@", hex(ContextCompat.getColor(context, R.color.drawer_back)))
                .replace("@text@", hex(ContextCompat.getColor(context, R.color.white)))
                .replace("@link@", hex(ContextCompat.getColor(context, R.color.dark_link)));
    }

    /** Puts the CSS into one style element of the page, replacing what the same id held. */
    static void injectCssText(WebView view, String id, String css) {
        // Empty CSS, which is what readAsset returns on failure, injects nothing.
        if (css.isEmpty()) return;
        // JSONObject.quote turns the CSS into a JSON string literal with its quotes, backslashes
        // and newlines escaped, which is also valid JavaScript. The id is pasted in unescaped
        // between single quotes.
        view.evaluateJavascript("(function(){var d=document,s=d.getElementById('" + id + "');"
                + "if(!s){s=d.createElement('style');s.id='" + id + "';(d.head||d.documentElement).appendChild(s);}"
                + "s.innerHTML=" + JSONObject.quote(css) + ";})()", null);
    }

    private static String hex(int color) {
        // Drops the alpha byte, so 0xFF123456 becomes '#123456' and any translucency is lost in
        // the CSS.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    static String readAsset(Context context, String path) {
        // Reads the whole file as UTF-8. Any IOException, a missing asset included, gives ''
        // instead of failing.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
