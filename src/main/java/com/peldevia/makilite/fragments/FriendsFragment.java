/*
 * Shows the friend-requests page from defaultUrl in a WebViewScroll inside a swipe-to-refresh
 * layout, coloured from the theme stored in shared preferences. onCreateView builds the view and
 * sets up the WebView's settings, clients and listeners. The page itself is loaded only in
 * setUserVisibleHint, the first time the fragment becomes visible, and hasLoadedOnce guards that
 * load. The WebView and scrollPosition are static, so every instance shares them, and scrollToTop
 * reads both to decide between scrolling and reloading. Lifecycle and visibility callbacks pass
 * pause and resume on to the WebView, and activity results are handed to it as well.
 */
package com.peldevia.makilite.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.PhotoViewer;
import com.peldevia.makilite.interfaces.WebAppInterface;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.StaticUtils;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.webview.BasicListener;
import com.peldevia.makilite.webview.CustomChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import java.util.Objects;

import app.messenger.ActivityResultHandler;

public class FriendsFragment extends Fragment implements ActivityResultHandler {

    //This is where we store our instance of WebView
    static WebViewScroll mWebViewFriends;
    int cssInject = 0;
    /**
     * Assigned in onCreateView; the WebViewClient callbacks read it later to pick theme scripts on
     * every page load.
     */
    SharedPreferences preferences;
    //This is the object that contains the refresh layout
    public SwipeRefreshLayout mPullToRefresh;
    boolean refreshed;
    //Last vertical scroll position reported by the WebView
    private static int scrollPosition = 0;

    /**
     * The page loaded on first visibility, and also the page where the back key stops walking the
     * WebView history.
     */
    private String defaultUrl = "https://m.facebook.com/friends/center/requests/";

    /**
     * Makes the one-time WebView setup and first load in setUserVisibleHint run once per fragment
     * instance, even when visibility toggles repeatedly.
     */
    private boolean hasLoadedOnce = false;

    /**
     * Passes src as the "url" extra and name as the "title" extra to PhotoViewer.
     */
    final void openPhotoViewer(String src, String name) {
        Intent i = new Intent(getActivity(), PhotoViewer.class);
        i.putExtra("url", src);
        i.putExtra("title", name);

        startActivity(i); // Starting new Intent
    }

    /**
     * An empty argument bundle is still attached so that getArguments is non-null, which
     * onCreateView asserts.
     */
    public static FriendsFragment newInstance() {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //Scroll the page to the top or refresh depending on the action
    @Override
    public void scrollToTop() {
        //Scroll to top
        if (scrollPosition > 10) {
            // The 10 pixel threshold separates the two actions: at scrollY 250 a tap scrolls up,
            // while at scrollY 4 the page counts as already at the top and the tap reloads.
            StaticUtils.scrollToTop(mWebViewFriends);
        } else {
            //Refresh
            mWebViewFriends.stopLoading();
            // stopLoading runs first so a pending navigation does not race the fresh load of the
            // requests page.
            mWebViewFriends.loadUrl("https://m.facebook.com/friends/center/requests/");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded unchanged to the WebView, whatever its request code.
        mWebViewFriends.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {
        // This layout supplies the maki_swipe, topLayout, constraintLayout and webView views that
        // are looked up below.
        final View view = inflater.inflate(R.layout.fragment_notifications, container,
                false);

        //Set theme
        ThemeUtils.setAppColor(getContext(), getActivity());
        assert getArguments() != null;

        Methods.setSettings(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mPullToRefresh = view.findViewById(R.id.maki_swipe);
        mPullToRefresh.setColorSchemeResources(android.R.color.white);

        //Hide android top bar
        view.findViewById(R.id.topLayout).setVisibility(View.GONE);

        //Set color
        if (preferences.getString("themes_preference", "").equals("darktheme")) {
            // The theme checks run in order and the first match wins, so auto_night applies only
            // when no named dark theme is stored. The auto_night branch colours the root view, the
            // others colour constraintLayout, and darktheme sets no background.
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.dark_theme_main));
        } else if (preferences.getString("themes_preference", "").equals("bluegreydark")) {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
            view.findViewById(R.id.constraintLayout).setBackgroundColor(getResources().getColor(R.color.dark_theme_main));
        } else if (preferences.getString("themes_preference", "").equals("mreddark")) {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
            view.findViewById(R.id.constraintLayout).setBackgroundColor(getResources().getColor(R.color.dark_theme_main));
        } else if (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(getActivity())) {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.dark_theme_main));
            view.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(ThemeUtils.getColorPrimary(Objects.requireNonNull(getActivity())));
            view.findViewById(R.id.constraintLayout).setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The lambda reads the static field when a refresh happens, so it sees the WebView
        // assigned on the next line.
        mPullToRefresh.setOnRefreshListener(() -> mWebViewFriends.reload());

        mWebViewFriends = view.findViewById(R.id.webView);

        // Get Webview theme
        ThemeUtils.backgoundColorStyle(getActivity(), mWebViewFriends);
        //Enable Javascript
        mWebViewFriends.getSettings().setJavaScriptEnabled(true);

        //Set a desktop user agent
        mWebViewFriends.getSettings().setUserAgentString(
                "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");

        mWebViewFriends.getSettings().setAllowFileAccess(true);
        mWebViewFriends.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mWebViewFriends.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        mWebViewFriends.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebViewFriends.getSettings().setGeolocationEnabled(false);

        //So images can be loaded
        mWebViewFriends.getSettings().setLoadsImagesAutomatically(true);

        //Scroll Bars.
        mWebViewFriends.setVerticalScrollBarEnabled(true);

        //So we can zoom the pages
        mWebViewFriends.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebViewFriends.getSettings().setSupportZoom(true);
        mWebViewFriends.getSettings().setDisplayZoomControls(false);
        mWebViewFriends.getSettings().setBuiltInZoomControls(true);
        mWebViewFriends.getSettings().setUseWideViewPort(true);
        mWebViewFriends.getSettings().setLoadWithOverviewMode(true);

        //We enable the cache
        mWebViewFriends.getSettings().setAppCacheEnabled(true);

        mWebViewFriends.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //Every time onScrollChanged is called we modify scrollPosition
        mWebViewFriends.setOnScrollChangedCallback((scrollX, scrollY) -> scrollPosition = scrollY);

        // The back key is handled only on ACTION_UP, so a single press navigates once instead of
        // on both down and up.
        mWebViewFriends.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getAction() == KeyEvent.ACTION_UP) {

                // History is never walked back past defaultUrl. If the history is [defaultUrl, a
                // profile], back returns to the list. On defaultUrl itself the listener returns
                // false and the activity handles the key.
                if (mWebViewFriends.canGoBack()
                        && !mWebViewFriends.getUrl().equals(defaultUrl)) {
                    mWebViewFriends.goBack();

                    mPullToRefresh.setRefreshing(true);
                    mPullToRefresh.setEnabled(true);
                    // The spinner is shown for a fixed 600 ms as feedback, independent of how long
                    // goBack takes to load.
                    new Handler().postDelayed(() -> mPullToRefresh.setRefreshing(false),
                            600);

                    return true;
                }

            }
            return false;
        });

        // This preference overrides the setLoadsImagesAutomatically(true) set earlier, so it must
        // stay after that call.
        if (preferences.getBoolean("disable_images", false)) {
            mWebViewFriends.getSettings().setLoadsImagesAutomatically(false);
        } else {
            mWebViewFriends.getSettings().setLoadsImagesAutomatically(true);
        }

        try {
            // font_size is stored as a string percentage, and only 1 to 299 is accepted. "120"
            // gives 120, while "0", "350" or "abc" remove the preference and fall back to 100.
            int fontSize = Integer.valueOf(preferences.getString("font_size", "100"));


            if (fontSize > 0 && fontSize < 300) {
                mWebViewFriends.getSettings().setTextZoom(fontSize);
            } else {
                preferences.edit().remove("font_size").apply();
                mWebViewFriends.getSettings().setTextZoom(100);
            }
        } catch (NumberFormatException e) {
            preferences.edit().remove("font_size").apply();
            mWebViewFriends.getSettings().setTextZoom(100);
        }

        mWebViewFriends.setWebViewClient(new WebViewClient() {

            //Links outside the friend requests list open in a custom tab instead of the WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //Show loader on url load
                mPullToRefresh.setRefreshing(true);

                // Returning true cancels the WebView navigation. A mailto link is handed to
                // whichever app handles ACTION_VIEW, and the spinner started above is cleared
                // again.
                if (url.contains("mailto:")) {
                    //Mail links go to the mail app
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No mail app on the device: the tap is dropped
                    }
                    mPullToRefresh.setRefreshing(false);
                    return true;
                } else if (!url.contains("list-friend-requests")) {
                    StaticUtils.CustomTab(getActivity(), url, getResources().getColor(R.color.custom_tab_backgound));
                    mPullToRefresh.setRefreshing(false);
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Scripts are injected in a fixed order after every load: first a header-hiding
                // script chosen by API level and theme, then find_msgs_bkg, then the theme's
                // colour script if a dark theme is stored.
                mPullToRefresh.setRefreshing(false);
                //Disable messy page style

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (preferences.getString("themes_preference", "").equals("darktheme")) {
                        StaticUtils.evaluateJS(view,
                                StaticUtils.getJavascript(getContext(), "javascript/hide_header_dark"));
                    } else {
                        StaticUtils.evaluateJS(view,
                                StaticUtils.getJavascript(getContext(), "javascript/hide_header_lolipop"));
                    }
                } else {
                    StaticUtils.evaluateJS(view,
                            StaticUtils.getJavascript(getContext(), "javascript/hide_header"));
                }

                StaticUtils.evaluateJS(
                        view,
                        StaticUtils.getJavascript(getContext(), "javascript/find_msgs_bkg")
                );

                if (preferences.getString("themes_preference", "").equals("darktheme")) {
                    StaticUtils.evaluateJS(
                            view,
                            StaticUtils.getJavascript(getContext(), "javascript/dark_mode_inject")
                    );
                } else if (preferences.getString("themes_preference", "").equals("mreddark")) {
                    // The two dark variants take their scripts from string resources, while
                    // darktheme uses a javascript asset.
                    StaticUtils.evaluateJS(
                            view,
                            getResources().getString(R.string.mred_mode_js)
                    );
                } else if (preferences.getString("themes_preference", "").equals("bluegreydark")) {
                    StaticUtils.evaluateJS(
                            view,
                            getResources().getString(R.string.blue_dark_mode_js)
                    );
                }

                // Pull-to-refresh is re-enabled after every finished load.
                mPullToRefresh.setEnabled(true);
            }

        });

        mWebViewFriends.setWebChromeClient(new CustomChromeClient(getActivity()) {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // The runtime location request goes through askLocationPermission, then the origin
                // is granted for this request only, because retain is false.
                askLocationPermission();
                callback.invoke(origin, true, false);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the fragment's own onDestroy runs.
        mWebViewFriends.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mWebViewFriends.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebViewFriends.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is false until the view is attached, so visibility hints that arrive before
        // onCreateView are ignored.
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser && !hasLoadedOnce) {
                // On the first visible hint, storage and cookies are enabled and the listener and
                // the "Downloader" JavaScript interface are registered. Only then is defaultUrl
                // loaded, so the first page already sees the interface.
                mWebViewFriends.getSettings().setDatabaseEnabled(true);
                mWebViewFriends.getSettings().setDomStorageEnabled(true);

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    cookieManager.setAcceptThirdPartyCookies(mWebViewFriends, true);

                mWebViewFriends.setFocusable(true);
                mWebViewFriends.setFocusableInTouchMode(true);

                mWebViewFriends.setListener(getActivity(),
                        new BasicListener(Objects.requireNonNull(getActivity()), mWebViewFriends));
                mWebViewFriends.addJavascriptInterface(new WebAppInterface(getActivity(), getActivity()), "Downloader");

                mWebViewFriends.loadUrl(defaultUrl);
                hasLoadedOnce = true;
            }
            // Each later visibility change resumes or pauses the WebView. pauseTimers and
            // resumeTimers act on all WebViews in the process, not just this one.
            if (isVisibleToUser) {

                if (mWebViewFriends != null) {
                    mWebViewFriends.onResume();
                    mWebViewFriends.resumeTimers();
                    mWebViewFriends.requestFocus();
                }

            } else {
                if (mWebViewFriends != null) {
                    mWebViewFriends.onPause();
                    mWebViewFriends.pauseTimers();
                }
            }
        }
    }
}
