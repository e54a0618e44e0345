package app.main.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import app.main.core.types.MessengerType;

/**
 * The main screen's and the settings' shared helpers (also called as app.messenger.core.AppUtils,
 * app.base.core.AppUtils and app.ui.AppHelper).
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * "messenger_chooser" picks the messenger; "messenger_disabled" hides the messages tab.
     */
    public static boolean isMessengerEnabled(SharedPreferences preferences) {
        return !"messenger_disabled".equals(preferences.getString("messenger_chooser", ""));
    }

    public static boolean hasMessagesTab(SharedPreferences preferences) {
        return isMessengerEnabled(preferences);
    }

    /**
     * The external apps by their "messenger_chooser" value; anything else is the in-app messenger.
     */
    public static MessengerType getMessengerType(SharedPreferences preferences) {
        switch (preferences.getString("messenger_chooser", "")) {
            case "messenger_main":
                return MessengerType.MessengerApp;
            case "messenger_lite":
                return MessengerType.MessengerLiteApp;
            case "disa_messenger":
                return MessengerType.Disa;
            case "messenger_simplified":
                return MessengerType.SimplifiedMessenger;
            default:
                return MessengerType.MessengerMaki;
        }
    }

    public static String packageName(Context context) {
        return context.getPackageName();
    }

    public static String packageNameOf(Context context) {
        return context.getPackageName();
    }

    public static String getBasePackage(Context context) {
        return context.getPackageName();
    }

    public static String getPackagePrefix(Context context) {
        return context.getPackageName();
    }

    public static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Download folders are kept relative to the external storage root.
     */
    public static String getPicturesFolder(SharedPreferences preferences) {
        return preferences.getString("pictures_download_folder", "/" + Environment.DIRECTORY_PICTURES);
    }

    public static String getVideosFolder(SharedPreferences preferences) {
        return preferences.getString("videos_download_folder", "/" + Environment.DIRECTORY_MOVIES);
    }

    public static String getFilesFolder(SharedPreferences preferences) {
        return preferences.getString("files_download_folder", "/" + Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Settings screens write "apply_changes"; back on the main screen the activity is rebuilt once
     * so that they take effect.
     */
    public static void refreshSettings(SharedPreferences preferences, Activity activity) {
        if (preferences.getBoolean("apply_changes", false)) {
            preferences.edit().putBoolean("apply_changes", false).apply();
            activity.recreate();
        }
    }

    /**
     * "keep_screen" keeps the screen on while the main screen shows.
     */
    public static void applySettings(SharedPreferences preferences, Activity activity) {
        if (preferences.getBoolean("keep_screen", true)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Signs out of the in-app messenger by dropping the web views' cookies.
     */
    public static void logout() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
