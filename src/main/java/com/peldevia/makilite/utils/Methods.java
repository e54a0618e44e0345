/*
 * Static helpers shared by the screens: rewriting links to mobile sites, setting up web views,
 * back-key and pull-to-refresh behaviour for tab pages, and opening links inside or outside the
 * app. The web view setups build on one another: initWebView comes first, and the home and
 * chat-head variants call it before adding their own parts. They read every option from the
 * SharedPreferences passed in. Apart from one request code there is no state; each helper acts
 * only on the view, activity or preferences it is given.
 */
package com.peldevia.makilite.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.interfaces.WebAppInterface;
import com.peldevia.makilite.services.NetworkStatus;

public class Methods {

    /**
     * The answer arrives in the activity's onRequestPermissionsResult. Sharer uses the same value
     * 1, so a handler sees both requests under one code.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * The mobile form of a link: Facebook's desktop hosts become m.facebook.com, Messenger
     * threads (messenger.com/t/x, m.me/t/x) become the mobile thread page, twitter.com becomes
     * mobile.twitter.com. No link gives about:blank.
     */
    public static String convertToMobile(String url) {
        if (url == null || url.isEmpty()) {
            return "about:blank";
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A link without a host, such as a relative path or 'about:blank', is returned unchanged.
        if (host == null) {
            return url;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ((host.endsWith("messenger.com") || host.equals("m.me")) && path.startsWith("/t/")) {
            return "https://m.facebook.com/messages/read/?fbid=" + path.substring(3).replace("/", "");
        }
        if (host.equals("facebook.com") || host.equals("www.facebook.com") || host.equals("web.facebook.com")) {
            return uri.buildUpon().scheme("https").authority("m.facebook.com").build().toString();
        }
        if (host.equals("twitter.com") || host.equals("www.twitter.com")) {
            return uri.buildUpon().scheme("https").authority("mobile.twitter.com").build().toString();
        }
        // Other hosts, including m.facebook.com and mobile.twitter.com themselves, pass through
        // untouched.
        return url;
    }

    /**
     * A link that got a second address glued in front ("https://m.facebook.comhttps://site/x",
     * as the page scripts make of outside links) is cut back to its last address.
     */
    public static String fixMultipleSet(String url) {
        int last = Math.max(url.lastIndexOf("https://"), url.lastIndexOf("http://"));
        return last > 0 ? url.substring(last) : url;
    }

    /**
     * Applies the app-wide window settings: with nav_color on, the navigation bar takes the bar
     * colour of the style, as ThemeUtils.setAppColor gives it.
     */
    public static void setSettings(Context context) {
        // Only an Activity has a window to colour, and the navigation bar colour call needs
        // Lollipop or later. Other contexts and older systems are left alone.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean("nav_color", false)) {
            ((Activity) context).getWindow().setNavigationBarColor(ContextCompat.getColor(context,
                    ThemeUtils.isDarkTheme(context) ? R.color.black : R.color.colorPrimaryDark));
        }
    }

    /**
     * Lets a swipe from the left edge close the activity (its onPostCreate and onDestroy call
     * SwipeBackHelper too).
     */
    public static void initSwipeBack(Activity activity) {
        SwipeBackHelper.onCreate(activity);
        SwipeBackHelper.getCurrentPage(activity).setSwipeBackEnable(true);
    }

    public static void requestStorage(Activity activity) {
        // Asks even when the permission is already held. Unlike Sharer.resolve, there is no check
        // first.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    /**
     * The accent colour for toolbars of pages that bring none.
     */
    public static int fetchAccentColor() {
        // A fixed colour that depends neither on the theme nor on R.color.colorAccent.
        return Color.parseColor("#FF9800");
    }

    /**
     * The settings every page view shares: scripts, storage, zoom, cookies, the font_size text
     * zoom, disable_images, allow_location and a cache mode that follows the network.
     */
    public static void initWebView(WebView webView, SharedPreferences preferences, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode and third-party cookies exist only from Lollipop on, which is why
            // the version check is needed. Older systems keep their defaults.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // The CookieManager is shared across the app, so this affects every web view, not only
        // this one.
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setLoadsImagesAutomatically(!preferences.getBoolean("disable_images", false));
        boolean location = preferences.getBoolean("allow_location", false);
        settings.setGeolocationEnabled(location);
        if (location) {
            // The geolocation database path is set only when location is allowed, and it points
            // into the app's private files directory.
            settings.setGeolocationDatabasePath(context.getFilesDir().getPath());
        }
        // The mode is chosen once, at setup. A view set up offline keeps preferring the cache
        // until initWebView runs on it again, and a view set up online keeps LOAD_DEFAULT after
        // the connection drops.
        settings.setCacheMode(NetworkStatus.Companion.getInstance(context).isOnline()
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        int textZoom = 100;
        try {
            // font_size is stored as a string. A non-number such as 'abc' leaves 100 in place and
            // does not touch the stored value.
            textZoom = Integer.parseInt(preferences.getString("font_size", "100"));
        } catch (NumberFormatException ignored) {
        }
        // The accepted range is 1 to 299. A value of '0' or '300' is removed from the preferences,
        // so the default '100' applies next time, and 100 is used now.
        if (textZoom <= 0 || textZoom >= 300) {
            preferences.edit().remove("font_size").apply();
            textZoom = 100;
        }
        settings.setTextZoom(textZoom);
        webView.setVerticalScrollBarEnabled(false);
    }

    public static void initWebViewChatHeads(WebView webView, SharedPreferences preferences, Context context) {
        initWebView(webView, preferences, context);
    }

    /**
     * The news feed page also gets the "Downloader" bridge that its scripts call.
     */
    public static void initWebViewHome(WebView webView, SharedPreferences preferences, Activity activity) {
        initWebView(webView, preferences, activity);
        // The bridge object gets the activity for both constructor arguments. Scripts on pages in
        // this view reach it as window.Downloader.
        webView.addJavascriptInterface(new WebAppInterface(activity, activity), "Downloader");
    }

    /**
     * A page inside a main-screen tab: pull-to-refresh only when the page is at its top, and
     * back goes back in the page history, then to the tab's first page.
     */
    public static void initWebViewForFragment(WebView webView, String url, SwipeRefreshLayout refreshLayout) {
        // Runs on every scroll of the view tree. A pull gesture therefore refreshes only from the
        // very top and scrolls the page everywhere else.
        webView.getViewTreeObserver().addOnScrollChangedListener(() ->
                refreshLayout.setEnabled(webView.getScrollY() == 0));
        webView.setOnKeyListener((v, keyCode, event) -> {
            // Acts only when the back key is released; the press and all other keys pass on
            // unhandled.
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            // With no history, a page that moved away from the tab's start address is sent back
            // there. If it is already there, or url is null, returning false lets the back press
            // reach the activity.
            if (url != null && !url.equals(webView.getUrl())) {
                webView.loadUrl(url);
                return true;
            }
            return false;
        });
    }

    /**
     * Opens an outside link in the in-app browser.
     */
    public static void loadArticleURL(String url, Activity activity) {
        Intent intent = new Intent(activity, SocialsOpenActivity.class);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Opens an outside link in a browser tab in the app's colour.
     */
    public static void loadExternalURL(String url, Activity activity) {
        // The tab colour is R.color.colorPrimary, not a colour attribute of the activity's theme.
        StaticUtils.CustomTab(activity, url, ThemeUtils.getColorPrimary(activity));
    }
}
