/*
 * Shows the app's home feed in a custom scrolling WebView inside a swipe-to-refresh layout, themed
 * from shared preferences. onCreateView builds everything: it picks the feed URL, attaches a
 * WebViewClient that re-injects scripts and theme styles as each resource loads, and routes taps.
 * Site hosts stay in the WebView, while special schemes, media, GIF hosts and other links go to
 * activities, intents or an in-app browser. The WebView, the feed URL and the last scroll offset
 * live in static fields, so scrollToTop and the lifecycle callbacks always act on the most
 * recently created view. A layout listener added in onStart and removed in onStop hides the tab
 * bar and pull-to-refresh while the soft keyboard is open.
 */
package com.peldevia.makilite.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.R;
import com.peldevia.makilite.activities.Photo;
import com.peldevia.makilite.activities.PhotoViewer;
import com.peldevia.makilite.activities.PhotoViewerTap;
import com.peldevia.makilite.activities.SLoginActivity;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.helpers.BadgeHelper;
import com.peldevia.makilite.materialfbook.JavaScriptInterfaces;
import com.peldevia.makilite.services.NetworkConnection;
import com.peldevia.makilite.utils.Cleaner;
import com.peldevia.makilite.utils.Downloader;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.ScriptUtils;
import com.peldevia.makilite.utils.Sharer;
import com.peldevia.makilite.utils.SnackbarHelper;
import com.peldevia.makilite.utils.StaticUtils;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.utils.UserInfo;
import com.peldevia.makilite.webview.CustomChromeClient;
import com.peldevia.makilite.webview.WebViewScrollHome;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import app.messenger.ActivityResultHandler;

/**
 * As an ActivityResultHandler, it lets the host activity forward activity results and top-scroll
 * requests; both act on mWebViewHome, so onCreateView must have run first.
 */
public class HomeFragment extends Fragment implements ActivityResultHandler {

    /**
     * Static, so every instance shares one reference and the view assigned by the latest
     * onCreateView wins.
     */
    static WebViewScrollHome mWebViewHome;
    /**
     * Vertical scroll offset in pixels, written by the WebView's scroll callback and read by
     * scrollToTop.
     */
    private static int scrollPosition = 0;
    /**
     * Feed URL chosen in onCreateView; scrollToTop reloads it when the feed is already near the
     * top.
     */
    private static String webViewUrl;
    public SwipeRefreshLayout mPullToRefresh;
    /**
     * Holds the last non-null selection produced by getSrc; its first src attribute becomes the
     * opened image link.
     */
    Elements elements;
    SharedPreferences preferences;
    /**
     * Counts onLoadResource calls since the last onPageStarted reset, and decides when theme
     * styles are re-applied during a page load.
     */
    int cssInject = 0;
    /**
     * Set after the single automatic retry in onReceivedError; nothing here clears it, so a later
     * error goes straight to the offline snackbar.
     */
    boolean refreshed;
    private MainActivity parentActivity;
    /**
     * URL waiting for the storage permission result; saveImageToDisk clears it on every path,
     * including the early return.
     */
    private String mPendingImageUrlToSave;
    /**
     * Subfolder name under the public Pictures directory, read from a string resource in
     * onCreateView before any save can run.
     */
    private String appDirectoryName;
    /**
     * Request code matched in onRequestPermissionsResult to resume a pending image save.
     */
    private final int REQUEST_STORAGE = 0x1;

    /**
     * Calls requireNonNull on getActivity, so it throws NullPointerException when the fragment is
     * detached; shouldOverrideUrlLoading uses it to gate direct downloads.
     */
    final boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opened from onLoadResource when a full-size photo URL starts loading, passing the page title
     * along with the URL.
     */
    final void openPhotoViewer(String url, String title) {

        Intent intent = new Intent(getActivity(), PhotoViewerTap.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);

    }

    /**
     * Set when a page whose URL contains login.php finishes; the next onPageStarted consumes it
     * once and clears it.
     */
    boolean isFirstLogin = false;
    /**
     * Kept in a field so onStop can remove exactly the listener instance onStart added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Registers a global layout listener that compares the visible window frame with the root view
     * height on every layout pass to detect the soft keyboard.
     */
    private void isKeyBoardShowing() {

        // keyboardListener is assigned inside the argument, so any failure before that, such as a
        // null WebView, is swallowed and leaves the field unset.
        try {

            mWebViewHome.getViewTreeObserver().addOnGlobalLayoutListener(
                    keyboardListener = () -> {
                        final Rect r = new Rect();
                        mWebViewHome.getWindowVisibleDisplayFrame(r);
                        final int screenHeight =
                                mWebViewHome.getRootView().getHeight();

                        // r.bottom is the position above soft keypad
                        // or device button.
                        // if keypad is shown, the r.bottom is smaller
                        // than that before.
                        final int keypadHeight = screenHeight - r.bottom;

                        // With a root height of 2000 px and r.bottom at 1200, keypadHeight is 800,
                        // above the 300 px threshold, so the keyboard counts as open; a 100 px
                        // navigation-bar gap stays below it.
                        if (keypadHeight > screenHeight * 0.15) {
                            // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened

                            try {
                                if (mPullToRefresh != null) {
                                    mPullToRefresh.setEnabled(false);
                                }

                            } catch (Exception ignored) {
                            }
                            // Disabling pull-to-refresh while typing keeps a downward drag in a
                            // text field from reloading the feed; the tab bar is a static field on
                            // MainActivity.
                            MainActivity.tabLayout.setVisibility(View.GONE);
                        } else {
                            // keyboard is closed
                            MainActivity.tabLayout.setVisibility(View.VISIBLE);
                            if (mPullToRefresh != null) {
                                mPullToRefresh.setEnabled(true);
                            }
                        }
                    });
        } catch (Exception ignored) {
        }

    }

    /**
     * The leading dot keeps lookalike hosts out: with domain example.com, both example.com and
     * m.example.com match, while badexample.com does not.
     */
    private static boolean isHostOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Attaches an empty argument Bundle so the assert on getArguments in onCreateView holds for
     * fragments made here.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queues the image with the system DownloadManager into Pictures/appDirectoryName, and only
     * when Sharer.resolve allows it. Outcomes are reported by toast.
     */
    private void saveImageToDisk(String url) {
        if (!Sharer.resolve(getActivity())) {
            mPendingImageUrlToSave = null;
            return;
        }

        try {
            File directory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), appDirectoryName);

            if (!directory.exists()) {
                //noinspection ResultOfMethodCallIgnored
                directory.mkdirs(); // this will create the dir

            }
            String extension = ".jpg";
            // The extension comes from a substring match and .gif is checked first, so a URL
            // containing both ".gif" and ".png" saves as .gif; any other URL gets .jpg.
            if (url.contains(".gif")) {
                extension = ".gif";
            } else if (url.contains(".png")) {
                extension = ".png";
            }
            // The millisecond timestamp keeps names distinct across saves, e.g.
            // IMG_1700000000000.jpg.
            String fileName = "IMG_" + System.currentTimeMillis() + extension;
            DownloadManager mgr = (DownloadManager) Objects.requireNonNull(getActivity())
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Allows both Wi-Fi and mobile data, and leaves a notification visible once the
            // download completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES
                            + File.separator + appDirectoryName, fileName)
                    .setTitle(fileName)
                    .setDescription(getString(R.string.save_img))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            assert mgr != null;
            mgr.enqueue(request);

            Toasty.info(getActivity(), getString(R.string.fragment_main_downloading), Toast.LENGTH_SHORT, true).show();
        }
        catch (IllegalStateException e) {
            // DownloadManager raises IllegalStateException when the external destination directory
            // cannot be used, which is reported as a permission problem.
            Toasty.warning(Objects.requireNonNull(getActivity()), getString(R.string.permission_denied), Toast.LENGTH_SHORT, true).show();
        }
        catch (Exception e) {
            Toasty.error(Objects.requireNonNull(getActivity()), e.toString(), Toast.LENGTH_SHORT, true).show();
        }
        finally {
            // Runs on success and on failure, so a pending URL is attempted at most once per
            // permission grant.
            mPendingImageUrlToSave = null;
        }
    }

    /**
     * Above 10 px of scroll, it scrolls the feed back to the top. At or near the top it reloads
     * the feed URL instead, so a second tap refreshes the feed.
     */
    @Override
    public void scrollToTop() {
        if (scrollPosition > 10) {
            StaticUtils.scrollToTop(mWebViewHome);
        } else {
            mWebViewHome.stopLoading();
            mWebViewHome.loadUrl(webViewUrl);
        }
    }

    /**
     * Passes results on to the WebView after the fragment's own handling, so requests started from
     * pages inside it get their answers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebViewHome.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Theme colours and preferences are applied first, then the WebView is configured, the feed is
     * loaded, and the page and chrome clients are attached.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ThemeUtils.setAppColor(getContext(), getActivity());
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        assert getArguments() != null;

        parentActivity = (MainActivity) getActivity();
        Methods.setSettings(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mPullToRefresh = rootView.findViewById(R.id.maki_swipe);
        mPullToRefresh.setColorSchemeResources(android.R.color.white);

        // Each flag compares the same preference against one theme key; a missing preference
        // yields an empty string, which matches none and falls through to the night or light
        // branches.
        boolean darkTheme = preferences.getString("themes_preference", "").equals("darktheme");
        boolean blueDarkTheme = preferences.getString("themes_preference", "").equals("bluegreydark");
        boolean mredDarkTheme = preferences.getString("themes_preference", "").equals("mreddark");

        // Branch order sets precedence: the blue-grey and red dark themes come first, then the
        // plain dark theme, then auto-night only during night time, and otherwise the primary
        // colour on white.
        if (blueDarkTheme || mredDarkTheme) {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.black));
            rootView.findViewById(R.id.constraintLayout).setBackgroundColor(getResources().getColor(R.color.dark_theme_main));
        } else if (darkTheme) {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.dark_theme_main));
        } else if (preferences.getBoolean("auto_night", false)
                && ThemeUtils.isNightTime(getActivity())) {
            mPullToRefresh.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.dark_theme_main));
            rootView.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            mPullToRefresh.setProgressBackgroundColorSchemeColor
                    (ThemeUtils.getColorPrimary(Objects.requireNonNull(getActivity())));
            rootView.findViewById(R.id.constraintLayout).setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The lambda reads the static mWebViewHome at refresh time, so registering it before the
        // field is assigned just below is harmless.
        mPullToRefresh.setOnRefreshListener(() -> mWebViewHome.reload());

        mWebViewHome = rootView.findViewById(R.id.webView);
        mWebViewHome.setFragment(HomeFragment.this, mPullToRefresh);
        Methods.initWebViewHome(mWebViewHome, preferences, getActivity());
        // The news_settings preference selects one of two feed URLs that differ only in the sk
        // query value.
        webViewUrl = preferences.getBoolean("news_settings", false) ? "https://m.facebook.com/home.php?sk=h_nor&refid=8" : "https://m.facebook.com/home.php?sk=h_chr&refid=8";
        Methods.initWebViewForFragment(mWebViewHome, webViewUrl, mPullToRefresh);
        // The interface object is exposed to page scripts under the name android, giving injected
        // scripts a path back into MainActivity.
        mWebViewHome.addJavascriptInterface(new JavaScriptInterfaces(
                (MainActivity) getActivity()), "android");
        appDirectoryName = getString(R.string.maki_name);

        // Stores only the vertical offset t, which is all scrollToTop needs.
        mWebViewHome.setOnScrollChangedCallback((l, t) -> scrollPosition = t);

        mWebViewHome.loadUrl(webViewUrl);

        mWebViewHome.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(final WebView view, final String url) {
                // Runs once per loaded subresource, so the counter grows with the page's images,
                // scripts and styles until onPageStarted resets it.
                cssInject++;

                // Scripts are injected again on every resource so content added after the first
                // load is also processed.
                ScriptUtils.loadHomeScripts(mWebViewHome, preferences);

                // Full-size photo requests are shown in the native viewer and stop the WebView
                // load, so the page stays where it was.
                if (url.contains("photo/view_full_size/")) {
                    openPhotoViewer(url, mWebViewHome.getTitle());
                    mWebViewHome.stopLoading();
                }
                // NullPointerException is caught because getActivity returns null once the
                // fragment is detached while resources are still arriving.
                try {
                    ScriptUtils.removeByKeyword(mWebViewHome, PreferencesUtility.getPostKeywords(getActivity(), "post_blocked_keywords"));
                    ScriptUtils.highlightByKeyword(mWebViewHome, PreferencesUtility.getPostKeywords(getActivity(), "post_highlighted_keywords"), getActivity());

                    if (!preferences.getBoolean("disable_videos", false)) {
                        BadgeHelper.videoView(mWebViewHome);
                    }
                    //theme stuff
                    if (cssInject < 5) {
                        ThemeUtils.pageStarted(getActivity(), view);
                        ThemeUtils.facebookTheme(getActivity(), view);
                        if (url.contains("sharer")) {
                            ThemeUtils.pageFinished(view, url);
                        }
                    }
                    if (cssInject == 10) {
                        ThemeUtils.pageStarted(getActivity(), view);
                        ThemeUtils.facebookTheme(getActivity(), view);

                        mPullToRefresh.setRefreshing(false);

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }


            // Fetches the page with Jsoup on a background thread, selects the image elements
            // inside the container selector, and opens the prefix plus the first matching src. An
            // IOException yields null, so nothing opens.
            @SuppressLint("StaticFieldLeak")
            private void getSrc(final String url, final String containerSelector, final String imageSelector, final String prefix, final String title) {
                // Obtain html for the given URL, then open the picture it holds

                new AsyncTask<Void, Void, Elements>() {
                    @Override
                    protected Elements doInBackground(Void... voids) {
                        try {
                            Document doc = Jsoup.connect(url).get();

                            // Get document
                            return doc.select(containerSelector).select(imageSelector);
                        } catch (IOException er) {
                            er.printStackTrace();
                        }
                        return null;

                    }

                    @Override
                    protected void onPostExecute(Elements result) {
                        // Skipped once the fragment is detached; if nothing matched, attr returns
                        // an empty string and only the prefix is opened.
                        if (result != null && getActivity() != null) {
                            elements = result;
                            openGif(prefix + elements.attr("src"), title);
                        }
                    }
                }.execute();
            }

            // Hands the resolved image or GIF link and page title to the Photo activity.
            private void openGif(String link, String title) {
                Intent intent = new Intent(getActivity(),
                        Photo.class);
                intent.putExtra("link", link);
                intent.putExtra("title", title);
                startActivity(intent);
            }

            // Applies the finishing touches once a page completes: optional image hiding, login
            // detection, video badges and theme. It then stops the spinner and resumes the WebView
            // and its timers.
            @Override
            public void onPageFinished(WebView view, String url) {
                // do your handling codes here, which url is the requested url
                // What routine should run when finished

                if (preferences.getBoolean("disable_images", false)) {
                    // Appends a style element whose rule hides images and the listed image-like
                    // selectors, so pictures stay invisible while the setting is on.
                    view.loadUrl(
                            "javascript:function addStyleString(str) { var node = document.createElement('" + "style'); node.innerHTML = str; document.body.appendChild(node); } addStyleString('.img, ._5sgg, ._-_a, .widePic, .profile-icon{ display: none; }');"
                    );

                }
                if (url.contains("login.php")) {
                    isFirstLogin = true;
                }

                try {
                    if (!preferences.getBoolean("disable_videos", false)) {
                        BadgeHelper.videoView(mWebViewHome);
                    }
                    ThemeUtils.pageFinished(view, url);
                    mPullToRefresh.setRefreshing(false);

                    mPullToRefresh.setEnabled(true);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                // Resuming here undoes any pause left from onPause or a hidden tab, so timers run
                // for the newly finished page.
                mWebViewHome.onResume();
                mWebViewHome.resumeTimers();
                mWebViewHome.requestFocus();
            }

            // Resets the per-page resource counter and shows the refresh spinner for the new load.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // What to do when the browser starts loading an url
                cssInject = 0;

                // After a login page finishes, the next page start shows the first-login screen
                // and fetches user info; clearing the flag keeps this to once per login.
                if (isFirstLogin) {
                    MainActivity.ourFirstLoginShow(getActivity());
                    new UserInfo((MainActivity) getActivity()).execute();
                    isFirstLogin = false;
                }

                try {
                    ThemeUtils.backgoundColorStyle(getActivity(), view);
                    mPullToRefresh.setRefreshing(true);

                    mPullToRefresh.setEnabled(true);

                    // Fallback that hides the spinner after 2000 ms even if neither the tenth
                    // resource nor onPageFinished arrives to stop it.
                    new Handler().postDelayed(() -> mPullToRefresh.setRefreshing(false), 2000);

                    ThemeUtils.pageFinished(view, url);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            // On a load error with the network up, the failing URL is retried once. Otherwise the
            // WebView is hidden and an indefinite snackbar offers to restart at SLoginActivity.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                if (NetworkConnection.INSTANCE.isConnected(Objects.requireNonNull(getActivity())) && !refreshed) {
                    mWebViewHome.loadUrl(failingUrl);
                    refreshed = true;

                } else {
                    mWebViewHome.setVisibility(View.INVISIBLE);
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.constraintLayout),
                            getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE);
                    SnackbarHelper.configSnackbar(getActivity(), snackbar);
                    snackbar.setAction(R.string.refresh, (View v) -> {

                        final Intent i = new Intent(getActivity(), SLoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK discards the current back stack, so
                        // the app restarts cleanly from the login activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        snackbar.dismiss();
                    });
                    snackbar.show();
                }
            }


            // Checks run in order and the first match wins. Only the site hosts return false so
            // the WebView loads them itself; every other path returns true after handing the URL
            // off.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {

                    if (url != null) {
                        // The URL is cleaned and decoded before matching, so the substring checks
                        // below see the decoded form.
                        url = Cleaner.INSTANCE.cleanAndDecodeUrl(url);
                    }

                    // for GMS Marketing intent forwarding
                    assert url != null;
                    // These are substring tests anywhere in the URL, so a link whose query
                    // mentions youtube or tel: is also sent to an external app.
                    if (url.contains("market://")
                            || url.contains("mailto:")
                            || url.contains("play.google")
                            || url.contains("tel:")
                            || url.contains("intent:")
                            || url.contains("youtube")
                            || url.contains("vid:")
                    ) {

                        // With no app to handle the link the tap is dropped, yet true is still
                        // returned so the WebView does not try to load it.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // No app on the device opens this link: the tap is dropped
                        }
                        return true;
                    }
                    // Any URL containing m.me opens SocialsOpenActivity with the URL as its data.
                    if (url.contains("m.me")) {
                        Intent intent = new Intent(getActivity(),
                                SocialsOpenActivity.class);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    // Direct downloads need the storage permission already granted; without it, a
                    // downloadable URL continues to the later checks.
                    if (Downloader.isDownloadableFile(url) && hasStoragePermission()) {
                        Toasty.info(Objects.requireNonNull(getActivity()), getString(R.string.fragment_main_downloading), Toast.LENGTH_LONG, true).show();
                        Downloader.downloadFile(getActivity(), url, Downloader.getFileName(url));
                        return true;
                    } else if (url.contains("jpg")) {
                        Intent intent = new Intent(getActivity(), PhotoViewer.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        return true;
                    } else {
                        // A URL without a host throws here; the outer catch then returns true, so
                        // nothing loads.
                        final String host = Objects.requireNonNull(Uri.parse(url).getHost());
                        // Checked ahead of the general host list, so this host and its subdomains
                        // always stay in the WebView.
                        if (isHostOrSubdomain(host, "0.facebook.com")) {
                            return false;
                        }
                        if (isHostOrSubdomain(host, "facebook.com")
                                || isHostOrSubdomain(host, "m.facebook.com")
                                || isHostOrSubdomain(host, "mobile.facebook.com")
                                || isHostOrSubdomain(host, "h.facebook.com")
                                || isHostOrSubdomain(host, "l.facebook.com")
                                || isHostOrSubdomain(host, "zero.facebook.com")
                                || isHostOrSubdomain(host, "fbcdn.net")
                                || isHostOrSubdomain(host, "akamaihd.net")
                                || isHostOrSubdomain(host, "fb.me")
                        ) {
                            return false;
                        }
                        // With play_gifs on, GIF-host links are rewritten into a direct GIF URL or
                        // scraped for one, then opened in the Photo activity.
                        if (preferences.getBoolean("play_gifs", false) &&
                                (url.contains("giphy") || url.contains("gifspace") || url.contains("tumblr") || url.contains("gph.is") || url.contains(".gif") || url.contains("fbcdn.net") || url.contains("imgur"))) {
                            // might have trouble on gallery gif
                            if (url.contains("giphy") || url.contains("gph")) {
                                if (!url.endsWith(".gif")) {
                                    if (url.contains("giphy.com") || url.contains("html5")) {
                                        url = String.format("http://media.giphy.com/media/%s/giphy.gif", url.replace("http://giphy.com/gifs/", ""));
                                    } else if (url.contains("gph.is")) {
                                        if (!url.contains("html5")) {
                                            view.loadUrl(url);
                                            url = String.format("http://media.giphy.com/media/%s/giphy.gif", url.replace("http://giphy.com/gifs/", ""));
                                        }
                                    }
                                    // Keeps the text after the last dash as the media id. A URL
                                    // with no dash is kept whole behind the prefix, giving the
                                    // doubled form handled next.
                                    if (url.contains("media.giphy.com/media/") && !url.contains("html5")) {
                                        String[] parts = url.split("-");
                                        url = "http://media.giphy.com/media/" + parts[parts.length - 1];
                                    }
                                    if (url.contains("media.giphy.com/media/http://media")) {
                                        String[] parts = url.split("/");
                                        url = "http://media.giphy.com/media/" + parts[parts.length - 2] + "/giphy.gif";
                                    }
                                    // For html5 URLs the id sits three segments from the end,
                                    // before html5 and giphy.gif.
                                    if (url.contains("html5/giphy.gif")) {
                                        String[] parts = url.split("/");
                                        url = "http://media.giphy.com/media/" + parts[parts.length - 3] + "/giphy.gif";
                                    }
                                }
                                if (url.contains("?")) {
                                    url = url.split("\\?")[0] + "/giphy.gif";
                                }

                            }
                            if (url.contains("gifspace")) {
                                if (!url.endsWith(".gif")) {
                                    url = String.format("http://gifspace.net/image/%s.gif", url.replace("http://gifspace.net/image/", ""));
                                }
                            }
                            if (url.contains("phygee")) {
                                if (!url.endsWith(".gif")) {
                                    // Pages that are not direct GIFs are scraped for the first img
                                    // inside a span, with the site root prefixed to its src.
                                    getSrc(url, "span", "img", "http://www.phygee.com/", view.getTitle());
                                    return true;
                                }
                            }

                            if (url.contains("imgur")) {
                                if (!url.endsWith(".gif") && !url.endsWith(".jpg")) {
                                    // Non-direct pages are scraped for the post image, and https:
                                    // is prefixed to its protocol-relative src.
                                    getSrc(url, "div.post-image", "img", "https:", view.getTitle());
                                    return true;
                                }
                            }
                            if (url.contains("media.upgifs.com")) {
                                if (!url.endsWith(".gif")) {
                                    // Scrapes the main GIF element inside the pager container; its
                                    // src is used as-is with no prefix.
                                    getSrc(url, "div.gif-pager-container", "img#main-gif", "", view.getTitle());
                                    return true;
                                }
                            }

                            // Any URL that got here without being scraped opens directly,
                            // rewritten or not.
                            openGif(url, view.getTitle());
                            return true;
                        } else if (preferences.getBoolean("allow_inside", false)) {
                            if (preferences.getBoolean("allow_article", false)) {

                                Methods.loadArticleURL(url, getActivity());

                            } else {
                                Methods.loadExternalURL(url, getActivity());
                            }

                            return true;

                        } else {
                            // Otherwise another app handles the link; if none can, the failure is
                            // only logged and the tap is still consumed.
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Reached only after a caught NullPointerException; returning true keeps the
                // WebView from loading the URL.
                return true;
            }
        });

        // Geolocation requests trigger askLocationPermission and then grant the requesting origin
        // for this request only, because retain is false.
        mWebViewHome.setWebChromeClient(new CustomChromeClient(getActivity()) {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                askLocationPermission();
                callback.invoke(origin, true, false);
            }

        });

        return rootView;
    }

    /**
     * The static WebView is destroyed before the fragment; a later instance assigns a fresh view
     * in onCreateView.
     */
    @Override
    public void onDestroy() {

        mWebViewHome.onDestroy();
        super.onDestroy();
    }

    /**
     * Pauses the WebView before the fragment pauses; onResume and setUserVisibleHint resume it
     * again.
     */
    @Override
    public void onPause() {
        mWebViewHome.onPause();
        super.onPause();
    }

    /**
     * Only REQUEST_STORAGE is handled. On grant, any pending image URL is saved; on denial, a
     * warning toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mPendingImageUrlToSave != null) {
                        saveImageToDisk(mPendingImageUrlToSave);
                    }
                } else {
                    Toasty.warning(Objects.requireNonNull(getActivity()), getString(R.string.permission_denied), Toast.LENGTH_LONG, true).show();
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebViewHome.onResume();
    }

    /**
     * Each start registers the keyboard listener, and onStop removes it, so at most one stays
     * attached while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        isKeyBoardShowing();
    }

    @Override
    public void onStop() {
        mWebViewHome.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        super.onStop();
    }

    /**
     * Acts only when the fragment is already visible and the WebView exists; resumeTimers restarts
     * timers for every WebView in the process, not just this one.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible() && mWebViewHome != null) {
            mWebViewHome.onResume();
            mWebViewHome.resumeTimers();
            mWebViewHome.requestFocus();
        }
    }

    /**
     * parentActivity is assigned in onCreateView, so this must not be called before the view is
     * created.
     */
    public void setViewPager(boolean enabled) {
        parentActivity.setViewPagerStatus(enabled);
    }

}
