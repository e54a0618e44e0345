/*
 * Static helpers for the main screen and the settings. They read SharedPreferences keys to choose
 * the messenger, the download folders and the window flags, and they build menu sheets and dialogs
 * coloured by ThemeUtils.isDarkTheme. Links go to the in-app browser, the quick view or the system
 * browser, and relative site paths pass through fullLink before an intent is built. The search
 * helpers build their URLs from SearchController's SEARCH_URL. The class holds no state; every
 * call works only from the preferences and the activity or context it is given.
 */
package app.main.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.main.core.types.MessengerType;
import app.main.core.utils.SearchController;
import com.codekidlabs.storagechooser.StorageChooser;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.PeekView;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.lovely.LovelyStandardDialog;
import com.peldevia.makilite.utils.ThemeUtils;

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
        // A missing key reads as the empty string, which is not the disabled value, so the
        // messenger counts as enabled by default.
        return !"messenger_disabled".equals(preferences.getString("messenger_chooser", ""));
    }

    public static boolean hasMessagesTab(SharedPreferences preferences) {
        // Gives the same answer as isMessengerEnabled: the tab exists exactly when the messenger
        // is not disabled.
        return isMessengerEnabled(preferences);
    }

    /**
     * The external apps by their "messenger_chooser" value; anything else is the in-app messenger.
     */
    public static MessengerType getMessengerType(SharedPreferences preferences) {
        // A missing key and "messenger_disabled" both fall through to the default, so the disabled
        // state is not visible here and has to be read through isMessengerEnabled.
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

    /**
     * Returns the running package name as it is; the three methods below return the same value.
     */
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
        // getSystemService may give null, so a null result covers both a missing service and no
        // active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static void hideKeyboard(Activity activity) {
        // With nothing focused, the decor view's window token is used instead, so the keyboard can
        // still be hidden.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 asks for the keyboard to be hidden without conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Download folders are kept relative to the external storage root.
     */
    public static String getPicturesFolder(SharedPreferences preferences) {
        // With the key unset, the path is "/" plus the standard folder name, e.g. "/Pictures".
        return preferences.getString("pictures_download_folder", "/" + Environment.DIRECTORY_PICTURES);
    }

    public static String getVideosFolder(SharedPreferences preferences) {
        // Unset gives "/Movies".
        return preferences.getString("videos_download_folder", "/" + Environment.DIRECTORY_MOVIES);
    }

    public static String getFilesFolder(SharedPreferences preferences) {
        // Unset gives "/Download".
        return preferences.getString("files_download_folder", "/" + Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Settings screens write "apply_changes"; back on the main screen the activity is rebuilt once
     * so that they take effect.
     */
    public static void refreshSettings(SharedPreferences preferences, Activity activity) {
        if (preferences.getBoolean("apply_changes", false)) {
            // The flag is cleared before recreate, so a later call, for example from the rebuilt
            // activity, reads false and does not rebuild again.
            preferences.edit().putBoolean("apply_changes", false).apply();
            activity.recreate();
        }
    }

    /**
     * "keep_screen" keeps the screen on while the main screen shows.
     */
    public static void applySettings(SharedPreferences preferences, Activity activity) {
        // The key defaults to true, so the screen stays on unless the user turned it off; the else
        // branch clears a flag set by an earlier call.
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
        // No callback is passed for the removal; flush then writes the cookie store to persistent
        // storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
    /**
     * With bottom tabs and "scroll_elements", the tab area slides away while a page scrolls down.
     */
    public static void setupNavigationLayout(Activity activity, View layout, SharedPreferences preferences, boolean isBottom) {
        // Only a view placed directly in a CoordinatorLayout can carry a behaviour, so for any
        // other parent nothing changes.
        View bottom = layout.findViewById(R.id.bottom_scroll_area);
        if (bottom != null && bottom.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            // Top tabs never hide, and with bottom tabs "scroll_elements" defaults to true; a null
            // behaviour removes one set by an earlier call.
            boolean hide = isBottom && preferences.getBoolean("scroll_elements", true);
            ((CoordinatorLayout.LayoutParams) bottom.getLayoutParams()).setBehavior(hide ? new HideBottomViewOnScrollBehavior<View>() : null);
        }
    }

    /**
     * A sheet listing the menu resource's items under the title, in the dark colours with a dark
     * theme.
     */
    public static MenuSheetView createMenuSheet(Activity activity, int menuRes, MenuSheetView.MenuType type, String title, MenuSheetView.OnMenuItemClickListener listener) {
        MenuSheetView sheet = new MenuSheetView(activity, type, title, listener);
        sheet.inflateMenu(menuRes);
        // Only the dark theme changes the background; in a light theme the sheet keeps its own
        // default colour.
        if (ThemeUtils.isDarkTheme(activity)) {
            sheet.setBackgroundColor(ContextCompat.getColor(activity, R.color.drawer_back));
        }
        return sheet;
    }

    /**
     * Leaves out the sites hidden in the settings ("<site>_hide").
     */
    public static void setupSocialSheet(MenuSheetView sheet, SharedPreferences preferences, Activity activity) {
        Menu menu = sheet.getMenu();
        // Each item is hidden when its "_hide" key is true, and shown when the key is missing.
        // findItem returns null for an id that is not in the inflated menu, so the sheet has to
        // come from a menu that holds all nine ids.
        menu.findItem(R.id.facebook).setVisible(!preferences.getBoolean("facebook_hide", false));
        menu.findItem(R.id.twitter).setVisible(!preferences.getBoolean("twitter_hide", false));
        menu.findItem(R.id.instagram).setVisible(!preferences.getBoolean("instagram_hide", false));
        menu.findItem(R.id.tumblr).setVisible(!preferences.getBoolean("tumblr_hide", false));
        menu.findItem(R.id.reddit).setVisible(!preferences.getBoolean("reddit_hide", false));
        menu.findItem(R.id.vk).setVisible(!preferences.getBoolean("vk_hide", false));
        menu.findItem(R.id.pinterest).setVisible(!preferences.getBoolean("pinterest_hide", false));
        menu.findItem(R.id.telegram).setVisible(!preferences.getBoolean("telegram_hide", false));
        // The LinkedIn item reads the key "linked_hide", not "linkedin_hide".
        menu.findItem(R.id.linkedin).setVisible(!preferences.getBoolean("linked_hide", false));
        sheet.updateMenu();
    }

    /**
     * Asks before closing the app; OK closes its task.
     */
    public static void showExitDialog(String appName, Activity activity) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(activity);
        // The dark theme gives a dark background and top with buttons in the primary colour;
        // otherwise the dialog is white with black buttons.
        if (ThemeUtils.isDarkTheme(activity)) {
            dialog.setBackgroundColorRes(R.color.drawer_back);
            dialog.setTopColorRes(R.color.drawer_back);
            dialog.setButtonsColorRes(R.color.colorPrimary);
        } else {
            dialog.setBackgroundColorRes(R.color.white);
            dialog.setTopColorRes(R.color.white);
            dialog.setButtonsColorRes(R.color.black);
        }
        // The title joins the translated exit word, a space and appName.
        dialog.setTitle(activity.getString(R.string.exit) + " " + appName);
        dialog.setMessage(activity.getString(R.string.exit_message));
        // finishAndRemoveTask closes the activity and also removes its task from the recents list.
        dialog.setPositiveButton(R.string.ok, v -> activity.finishAndRemoveTask());
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    public static void confirmExit(String appName, Activity activity) {
        showExitDialog(appName, activity);
    }

    /** Opens a link in the browser. */
    public static void openLink(String url, Context context) {
        // This has no FLAG_ACTIVITY_NEW_TASK, so it expects an Activity context; a URL that no app
        // can handle throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Colours of the download-folder chooser; with none set it uses its light colours. */
    public static StorageChooser.Theme getPickerTheme(Context context) {
        return new StorageChooser.Theme(context);
    }

    /** A site path such as "/groups/" becomes a full Facebook link; full links stay. */
    static String fullLink(String url) {
        // Null, and anything starting with "http" (which includes "https"), are returned
        // unchanged.
        if (url == null || url.startsWith("http")) {
            return url;
        }
        return "https://m.facebook.com" + (url.startsWith("/") ? "" : "/") + url;
    }

    /** Opens a link in the in-app browser. */
    static void openInApp(String url, Activity activity) {
        // An explicit intent to SocialsOpenActivity with the URL as its data, so no other app is
        // offered.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, SocialsOpenActivity.class));
    }

    /**
     * A search result opens in the in-app browser.
     */
    public static void openItem(String link, Activity activity) {
        // Null or empty links are ignored; relative paths are made full first.
        if (link != null && !link.isEmpty()) {
            openInApp(fullLink(link), activity);
        }
    }

    /**
     * An earlier query opens the site's whole search page for it.
     */
    public static void handleSelectedItem(String query, Activity activity) {
        if (query != null && !query.trim().isEmpty()) {
            // The query is trimmed and URL-encoded, so "a b" opens SEARCH_URL + "a+b"; a query
            // that is blank after trimming is ignored.
            openInApp(SearchController.SEARCH_URL + SearchController.encode(query.trim()), activity);
        }
    }

    /**
     * A long-pressed more-page entry opens in the quick view.
     */
    public static void openQuickView(String title, Context context, String url) {
        Intent intent = new Intent(context, PeekView.class);
        intent.setData(Uri.parse(fullLink(url)));
        // The "quick" extra is the string "false", not a boolean.
        intent.putExtra("quick", "false");
        context.startActivity(intent);
    }

    /**
     * The in-app messenger keeps its own pages; any other web link opens in the in-app browser.
     *
     * @return true when the link was handled here and the web view must not load it.
     */
    public static boolean handleUrl(String url, Activity activity, SharedPreferences preferences) {
        String host = Uri.parse(url).getHost();
        if (host == null || host.equals("messenger.com") || host.endsWith(".messenger.com")) {
            return false;
        }
        openInApp(url, activity);
        return true;
    }

    /** A more-page entry opens in the in-app browser. */
    public static void openItem(String url, String title, Context context) {
        // Null or empty URLs are ignored.
        if (url == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullLink(url)), context, SocialsOpenActivity.class);
        // A context that is not an Activity, such as the application context, has no task to start
        // into, so the intent asks for a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
