/*
 * Shows one web page, handed over by an intent, inside the shared WebViewScroll. Its settings,
 * cookies, zoom, text size, image loading and geolocation all come from the default shared
 * preferences during onCreate. A WebViewClient resets the cssInject counter when a page starts,
 * then calls site-specific ThemeUtils and BadgeHelper hooks as resources load, chosen by URL
 * substrings and by theme flags read once at creation. Long-pressing an image builds a context
 * menu whose save, share and copy actions all read mPendingImageUrlToSave; saving goes through the
 * storage permission request and then DownloadManager. With quick view on, a long press on a link
 * sends its href through MyHandler to PeekView, and onStart may ask for a PIN once per instance.
 */
package com.peldevia.makilite.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.peldevia.makilite.R;
import com.peldevia.makilite.helpers.BadgeHelper;
import com.peldevia.makilite.interfaces.WebAppInterface;
import com.peldevia.makilite.pin.MakiPin;
import com.peldevia.makilite.pin.PinCompatActivity;
import com.peldevia.makilite.pin.managers.AppLockActivity;
import com.peldevia.makilite.services.NetworkConnection;
import com.peldevia.makilite.services.NetworkStatus;
import com.peldevia.makilite.utils.Cleaner;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.Sharer;
import com.peldevia.makilite.utils.SnackbarHelper;
import com.peldevia.makilite.utils.StaticUtils;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.utils.TwitterPins;
import com.peldevia.makilite.webview.BasicListener;
import com.peldevia.makilite.webview.CustomChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Implements TwitterPins.onBookmarkSelected, so a chosen bookmark loads straight into the current
 * WebView through loadPage.
 */
public class SocialsOpenActivity extends PinCompatActivity implements TwitterPins.onBookmarkSelected {

    public static TwitterPins pins_adapt_twitter;

    /**
     * Request code for the PIN screen started in onStart. It differs from REQUEST_CODE_FINISH, so
     * coming back from the PIN screen does not close this activity in onActivityResult.
     */
    private static final int REQUEST_CODE_ENABLE = 11;
    /**
     * Any result arriving with this request code makes onActivityResult finish the activity, after
     * the result has first been passed on to the WebView.
     */
    @SuppressLint("StaticFieldLeak")
    private static final int REQUEST_CODE_FINISH = 1;
    /**
     * Static, so every instance of this activity shares it. onDestroy destroys it and sets it to
     * null, which is why the lifecycle methods and callbacks check it for null before use.
     */
    public static WebViewScroll webView;
    /**
     * Folder under the public Pictures directory where saved images go; onCreate fills it from the
     * app name string.
     */
    public String appDirectoryName;
    SharedPreferences preferences;
    /**
     * Set after the one automatic retry in onReceivedError and never cleared in this class. Each
     * instance therefore retries a failing load at most once, and later errors go straight to the
     * no-network snackbar.
     */
    boolean fallbackLoaded;
    CookieManager cookieManager;
    public Toolbar toolbar;
    /**
     * Image URL from the last image long-press. Save, share and copy all read it, and
     * saveImageToDisk clears it whether it succeeds, fails or refuses.
     */
    public String mPendingImageUrlToSave;
    public SwipeRefreshLayout mPullToRefresh;
    private ProgressBar progressBar;
    /**
     * Receives the href requested by the quick-view long click; it holds the activity only through
     * a weak reference.
     */
    private final MyHandler linkHandler = new MyHandler(this);
    /**
     * Latest vertical scroll offset in pixels, reported by the WebView's scroll callback. The
     * toolbar click uses it to choose between scrolling to the top and reloading.
     */
    public int scrollPosition = 0;
    /**
     * Counts resources loaded since the last onPageStarted reset. The WebViewClient runs its style
     * hooks while the count is below 5 and once more when it reaches exactly 10.
     */
    public int cssInject = 0;
    /**
     * Request code for the write-storage permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_STORAGE = 1;

    /**
     * Menu item ids shared by showLongPressedImageMenu, which adds the items, and
     * onContextItemSelected, which dispatches on them.
     */
    private final int ID_CONTEXT_MENU_SAVE_IMAGE = 2562617;
    private final int ID_CONTEXT_MENU_SHARE_IMAGE = 2562618;
    private final int ID_CONTEXT_MENU_COPY_IMAGE = 2562619;
    /**
     * Page this activity was opened for, as resolved by UrlIntent. onBackPressed stops walking
     * history once it is back on this URL, and onPageStarted picks theme hooks from it.
     */
    String urlIntent = null;
    /**
     * Lets onStart request the PIN screen at most once per activity instance, even though onStart
     * runs again when that screen closes.
     */
    boolean pinAsked;

    @SuppressLint("SetJavaScriptEnabled")
    private void UrlIntent(Intent intent) {
        // Stored as the activity's intent, so later getIntent calls, including the data string
        // read below, see this intent rather than the one the activity started with.
        setIntent(intent);
        if (intent.getExtras() != null) {
            // Is very important to find out the right variable passed
            urlIntent = intent.getExtras().getString("Job_url");
            // The page viewers' "LINK" and the launcher's "url" (a bare host) open here too
            if (urlIntent == null) {
                urlIntent = intent.getExtras().getString("LINK");
            }
            String host = intent.getExtras().getString("url");
            if (urlIntent == null && host != null) {
                // Only reached when neither Job_url nor LINK was given. A value already starting
                // with http, including https, is kept unchanged.
                urlIntent = host.startsWith("http") ? host : "https://" + host;
            }
        }

        // A data URI wins over every extra, because it overwrites urlIntent after the extras were
        // read.
        if (intent.getDataString() != null) {
            // Is just to be safe cause of the URL intent separation
            urlIntent = getIntent().getDataString();
        }

        // Change Basic User Agent
        if (urlIntent != null && urlIntent.contains("facebook")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
        }

        // Convert the URL to its mobile form
        String converted = Methods.convertToMobile(urlIntent);

        // Change Basic User Agent
        if (converted.contains("m.me")) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_14_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
        }

        // Start the URL
        webView.loadUrl(converted);
    }

    /**
     * Opens PhotoViewer with an image URL and the page title. onLoadResource calls it when a
     * facebook.com resource URL contains photo/view_full_size/.
     */
    final void openPhotoViewer(String imageUrl, String title) {
        final Intent intent = new Intent(this, PhotoViewer.class);
        intent.putExtra("url", imageUrl);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Entry point of the save action. Without the permission it asks the system, and the save
     * resumes in onRequestPermissionsResult; with the permission, the pending image is saved at
     * once.
     */
    private void requestStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_STORAGE);
        } else {
            if (mPendingImageUrlToSave != null) {
                saveImageToDisk(mPendingImageUrlToSave);
            }
        }
    }

    /**
     * Queues a download of the image into Pictures/appDirectoryName through DownloadManager, which
     * posts a notification when it completes. The file type is guessed by substring: a URL
     * containing .gif gives .gif, else .png gives .png, else .jpg. So a URL ending in
     * photo.png?size=2 is saved as IMG_ followed by the current milliseconds and .png. The finally
     * block clears mPendingImageUrlToSave on every path, so each long-press allows one save.
     */
    private void saveImageToDisk(final String imageUrl) {
        // When Sharer.resolve returns false, the pending URL is dropped and nothing is queued or
        // shown.
        if (!Sharer.resolve(this)) {
            mPendingImageUrlToSave = null;
            return;
        }

        try {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES), appDirectoryName);

            // Create the storage directory
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }

            // Create the file name
            String file_name;
            final String suffix;
            if (imageUrl.contains(".gif")) {
                suffix = ".gif";
            } else if (imageUrl.contains(".png")) {
                suffix = ".png";
            } else {
                suffix = ".jpg";
            }
            file_name = "IMG_" + System.currentTimeMillis() + suffix;

            // Start the Download manager
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            final Uri imageUri = Uri.parse(imageUrl);
            // setDestinationInExternalPublicDir throws IllegalStateException when the public
            // folder cannot be found or created. That case is caught below and shown as a
            // permission warning.
            final DownloadManager.Request request = new DownloadManager.Request(imageUri)
                    .setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES,
                            appDirectoryName + File.separator + file_name)
                    .setTitle(file_name)
                    .setDescription(getString(R.string.save_img))
                    .setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            assert downloadManager != null;
            // enqueue returns at once and the system service runs the download, so the toast only
            // says the download started, not that it succeeded.
            downloadManager.enqueue(request);
            Toasty.info(this, getString(R.string.fragment_main_downloading),
                    Toast.LENGTH_SHORT, true).show();
        } catch (IllegalStateException e) {
            Toasty.warning(this, getString(R.string.permission_denied),
                    Toast.LENGTH_SHORT, true).show();
        } catch (Exception e) {
            // Any other failure, such as a URL scheme that DownloadManager.Request rejects, shows
            // the exception text itself.
            Toasty.error(this, e.toString(), Toast.LENGTH_SHORT, true).show();
        } finally {
            mPendingImageUrlToSave = null;
        }
    }

    /**
     * Remembers the long-pressed image link for the later menu actions. Fills the context menu
     * with save, share and copy entries in that order, under the current page title.
     */
    private void showLongPressedImageMenu(ContextMenu menu, String link) {
        mPendingImageUrlToSave = link;
        String title = webView.getTitle();
        menu.setHeaderTitle(title);
        menu.add(0, ID_CONTEXT_MENU_SAVE_IMAGE, 0, getString(R.string.save_img));
        menu.add(0, ID_CONTEXT_MENU_SHARE_IMAGE, 1, getString(R.string.context_share_image));
        menu.add(0, ID_CONTEXT_MENU_COPY_IMAGE, 2, getString(R.string.context_copy_image_link));
    }

    /**
     * Compares WRITE_EXTERNAL_STORAGE against the granted permissions; requestStoragePermission
     * uses it to skip the system dialog when access is already granted.
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The bookmark title is ignored; only the URL is loaded.
     */
    @Override
    public void loadBookmark(String title, String url) {
        loadPage(url);
    }

    /**
     * Loads the URL as given, without the mobile conversion that UrlIntent applies.
     */
    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    /**
     * Every result is passed to the WebView before the request code is checked; the activity then
     * closes only for REQUEST_CODE_FINISH.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_FINISH) {
            finish();
        }
    }

    /**
     * Steps back through WebView history only while there is history, the current URL differs from
     * urlIntent and does not contain _rdr. Otherwise the activity closes, and on API 21 and above
     * its task is also removed from recents. Example: opened on page A, which equals urlIntent,
     * then following link B, the first back returns to A and the second closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack() && !webView.getUrl().equals(urlIntent)
                && !webView.getUrl().contains("_rdr")) {
            webView.goBack();
            try {
                // Shows the refresh spinner for 600 ms as feedback for the back step and disables
                // the pull gesture; the NullPointerException catch covers a missing
                // mPullToRefresh.
                mPullToRefresh.setRefreshing(true);
                mPullToRefresh.setEnabled(false);
                new android.os.Handler().postDelayed(() ->
                                mPullToRefresh.setRefreshing(false), 600);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * Dispatches the three image menu ids, all of which act on the mPendingImageUrlToSave set when
     * the menu was built. The superclass result is returned in every case, including these three.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ID_CONTEXT_MENU_SAVE_IMAGE:
                // Saving may wait for the permission dialog, so the URL stays pending until
                // saveImageToDisk runs.
                requestStoragePermission();
                break;
            case ID_CONTEXT_MENU_SHARE_IMAGE:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares the image link as plain text, not the image bytes.
                share.putExtra(Intent.EXTRA_TEXT, mPendingImageUrlToSave);
                startActivity(Intent.createChooser(share, getString(R.string.context_share_image)));
                break;
            case ID_CONTEXT_MENU_COPY_IMAGE:
                ClipboardManager clipboardManager = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // Copied as a URI clip labelled URI; Uri.parse does not check that the link is
                // well formed.
                ClipData clip = ClipData.newUri(getContentResolver(),
                        "URI", Uri.parse(mPendingImageUrlToSave));
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clip);
                    Toasty.success(this, getString(R.string.content_copy_link_done),
                            Toast.LENGTH_LONG, true).show();
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen in a fixed order: theme and window flags, layout, toolbar, swipe refresh,
     * WebView settings from preferences, both clients, and last the URL from the launching intent.
     * The WebView must be found before the toolbar and swipe listeners use it.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences load first because almost every step below reads them. The theme flags read
        // next are captured by the WebViewClient, so a changed theme preference only takes effect
        // in a new activity instance. Any of the three dark values, or auto_night while
        // ThemeUtils.isNightTime holds, counts as dark for the site hooks.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Setup Theme settings
        boolean darkTheme = preferences.getString("themes_preference",
                "").equals("darktheme");
        boolean blueGreyDark = preferences.getString("themes_preference",
                "").equals("bluegreydark");
        boolean mredDark = preferences.getString("themes_preference",
                "").equals("mreddark");
        ThemeUtils.setAppColor(this, this);

        // The screen stays on by default; only an explicit false for keep_screen leaves the window
        // flag off.
        boolean keepedOn = preferences.getBoolean("keep_screen", true);
        if (keepedOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set the main view
        setContentView(R.layout.activity_template);

        //Set the folder for saving images
        appDirectoryName = getString(R.string.maki_name);

        // Set up the actionbar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Setup the progress bar
        progressBar = findViewById(R.id.progressBar);

        // Enable WebViewScroll
        webView = findViewById(R.id.text_box);
        // Tapping the toolbar scrolls to the top when more than 10 pixels down, and otherwise
        // reloads. scrollPosition is fed by the scroll callback set further down.
        toolbar.setOnClickListener(view -> {
            if (scrollPosition > 10) {
                scrollToTop(webView);
            } else if (webView != null) {
                webView.reload();
            }
        });

        // Enable Navigation back by default
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Now it is time to get the Swipe To Refresh ready
        mPullToRefresh = findViewById(R.id.maki_swipe);
        mPullToRefresh.setColorSchemeResources(android.R.color.white);
        // Spinner background: black for bluegreydark or mreddark, the theme's primary colour for
        // any light theme, and dark_theme_main for darktheme.
        mPullToRefresh.setProgressBackgroundColorSchemeColor(blueGreyDark || mredDark ?
                getResources().getColor(R.color.black) : !darkTheme ? ThemeUtils.getColorPrimary(this) :
                getResources().getColor(R.color.dark_theme_main));
        mPullToRefresh.setOnRefreshListener(() -> {
            if (webView != null) {
                webView.reload();
            }
        });

        //Make the actual webView useful
        webView.getSettings().setJavaScriptEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP content, such as images, without
        // allowing every kind of mixed content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Exposes a WebAppInterface object to page scripts under the name Downloader, so page
        // JavaScript can call its interface methods.
        webView.addJavascriptInterface(new WebAppInterface(this, this), "Downloader");

        // Enable the Basic Listener
        webView.setListener(this, new BasicListener(this, webView));

        // Enable Geolocation for web page
        boolean allowLocation = preferences.getBoolean("allow_location", false);
        // This preference decides the final geolocation state, overriding the earlier
        // unconditional enable. When allowed, the geolocation database path is the app's files
        // folder.
        if (allowLocation) {
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        } else {
            webView.getSettings().setGeolocationEnabled(false);
        }

        // Set Network Mode
        if (NetworkStatus.Companion.getInstance(this).isOnline()) {
            // Online, pages load with LOAD_DEFAULT, the last cache mode set. Offline, cached
            // copies are used even when expired, and the network is tried only on a cache miss.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Force all essential Cookies
        cookieManager = CookieManager.getInstance();
        // The CookieManager is process-wide, so accepting cookies here applies to every WebView in
        // the app. Third-party cookies are allowed only for this WebView, and only on API 21 and
        // above.
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Allow disable images from app setting
        boolean disableImages = preferences.getBoolean("disable_images", false);
        // With disable_images on, images are not fetched automatically, and onPageFinished also
        // hides image elements with an injected style.
        if (disableImages) {
            webView.getSettings().setLoadsImagesAutomatically(false);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }

        // Now let's use the Scroll Listener
        webView.setOnScrollChangedCallback((scrollX, scrollY) ->
                scrollPosition = scrollY);

        // Now next is the Long Click on WebView listener for the Peek View
        boolean enableQuickView = preferences.getBoolean("enable_quickview", false);
        // With quick view on, a long press on a link asks the WebView for the href under the
        // finger. requestFocusNodeHref fills the message data with url, title and src and sends it
        // to linkHandler, which opens PeekView. Returning true consumes the press, so no context
        // menu opens; any other target returns false and the normal context menu runs. With quick
        // view off, injectSelect runs once here rather than on every long press.
        if (enableQuickView) {
            webView.setOnLongClickListener(v -> {
                try {
                    webView.setHapticFeedbackEnabled(true);
                    StaticUtils.injectSelect(this, webView);
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        Message msg = linkHandler.obtainMessage();
                        webView.requestFocusNodeHref(msg);
                        return true;
                    }
                } catch (Exception e) {
                    // There is no need to consume the exception really
                }
                return false;
            });
        } else {
            StaticUtils.injectSelect(this, webView);
        }

        // Define the new Font size to fit the system
        try {
            // Text zoom is a percentage stored as a string preference. Values from 1 to 299 apply
            // as they are, so 150 shows text at one and a half times its size. Zero, negatives,
            // 300 and above, or a non-number remove the stored value and fall back to 100.
            int fontSize = Integer.valueOf(preferences.getString("font_size", "100"));
            if (fontSize > 0 && fontSize < 300) {
                webView.getSettings().setTextZoom(fontSize);
            } else {
                preferences.edit().remove("font_size").apply();
                webView.getSettings().setTextZoom(100);
            }
        } catch (NumberFormatException e) {
            preferences.edit().remove("font_size").apply();
            webView.getSettings().setTextZoom(100);
        }

        // Inject the site styles while pages load
        webView.setWebViewClient(new WebViewClient() {

            // Runs for every resource a page loads, so the counter climbs fast. Trace: cssInject
            // is 0 after onPageStarted; resources 1 to 4 run the hooks, 5 to 9 run nothing, the
            // 10th runs them again and stops the spinner, and later ones only count. The url
            // tested is the resource's own URL, not the page's, and the checks are plain
            // substrings, so one URL can match several site blocks.
            @Override
            public void onLoadResource(WebView view, String url) {
                cssInject++;
                // Tumblr resources get the light style here; the dark style comes in the second
                // tumblr block further down, which uses the same counter rounds.
                if (url.contains("tumblr")) {
                    if (cssInject < 5) {
                        ThemeUtils.pageStartedTumblr(SocialsOpenActivity.this, view);
                    }
                    if (cssInject == 10) {
                        ThemeUtils.pageStartedTumblr(SocialsOpenActivity.this, view);
                        mPullToRefresh.setRefreshing(false);
                    }
                }

                // reddit css injection
                if (url.contains("reddit")) {
                    if (cssInject < 5) {
                        ThemeUtils.pageStartedReddit(SocialsOpenActivity.this, view);
                    }
                    if (cssInject == 10) {
                        ThemeUtils.pageStartedReddit(SocialsOpenActivity.this, view);
                        mPullToRefresh.setRefreshing(false);
                    }
                }

                // insta css injection
                if (url.contains("instagram")) {
                    // Shown on the first Instagram resource while instagram_dm is still true. The
                    // flag is written false right after, so the dialog appears at most once for
                    // this preferences file.
                    final boolean showDmDialog = preferences.getBoolean("instagram_dm", true);

                    if (showDmDialog) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SocialsOpenActivity.this);
                        builder.setMessage(R.string.dm_instagram);
                        builder.setTitle(getString(R.string.welcome));
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                    preferences.edit().putBoolean("instagram_dm", false).apply();

                    if (cssInject < 5) {
                        // Set the default style
                        ThemeUtils.pageStartedInstagram(SocialsOpenActivity.this, view);

                        //Set the dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkInstagram(SocialsOpenActivity.this,
                                    webView);
                        }
                    }

                    if (cssInject == 10) {
                        // Set default style
                        ThemeUtils.pageStartedInstagram(SocialsOpenActivity.this, view);
                        mPullToRefresh.setRefreshing(false);

                        // Set dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkInstagram(SocialsOpenActivity.this, webView);
                        }
                    }
                }

                // VK themes inject
                if (url.contains("vk.com")) {
                    // For VK the dark hook runs before pageStartedVK in both rounds; for Instagram
                    // the order is the reverse.
                    if (cssInject < 5) {
                        // Set the dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkVK(SocialsOpenActivity.this, webView);
                        }
                        ThemeUtils.pageStartedVK(SocialsOpenActivity.this, webView);
                    }

                    if (cssInject == 10) {
                        // Set default style
                        mPullToRefresh.setRefreshing(false);

                        //Set the enabled dark theme
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkVK(SocialsOpenActivity.this, webView);
                        }
                        ThemeUtils.pageStartedVK(SocialsOpenActivity.this, webView);
                    }
                }

                // Attempt theme for telegram
                if (url.contains("telegram")) {
                    // Telegram has no light hook, so nothing is applied for it unless a dark theme
                    // is active.
                    if (cssInject < 5) {
                        // Set the dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkTelegram(SocialsOpenActivity.this, webView);
                        }
                    }

                    if (cssInject == 10) {
                        // Set default style
                        mPullToRefresh.setRefreshing(false);
                        // Set the dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkTelegram(SocialsOpenActivity.this, webView);
                        }
                    }
                }

                if (url.contains("tumblr")) {
                    if (cssInject < 5) {
                        // Set the dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkTumblr(SocialsOpenActivity.this, webView);
                        }
                    }

                    if (cssInject == 10) {
                        // Set default style
                        mPullToRefresh.setRefreshing(false);
                        // Set the dark style
                        if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                                && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                            ThemeUtils.pageStartedDarkTumblr(SocialsOpenActivity.this, webView);
                        }
                    }
                }

                // Facebook resources re-run the badge helpers on every load, not only in the
                // counted rounds. The messages view runs when any messenger choice is set; the
                // video and image views run unless their disable preferences are on.
                if (url.contains("facebook.com")) {
                    // Choose which Messenger to launch
                    assert preferences != null;
                    boolean messengerMain = preferences.getString("messenger_chooser",
                            "").equals("messenger_main");
                    boolean messengerLite = preferences.getString("messenger_chooser",
                            "").equals("messenger_lite");
                    boolean disaMessenger = preferences.getString("messenger_chooser",
                            "").equals("disa_messenger");

                    if (messengerMain || messengerLite || disaMessenger) {
                        BadgeHelper.messagesView(webView);
                    }
                    try {
                        if (!preferences.getBoolean("disable_videos", false)) {
                            BadgeHelper.videoView(webView);
                        }

                        if (!preferences.getBoolean("disable_images_view", false)) {
                            BadgeHelper.imageView(webView);
                        }

                        // Photo Viewer
                        if (url.contains("photo/view_full_size/")) {
                            // Hands the photo to PhotoViewer together with the current page title,
                            // then stops the WebView's current load.
                            openPhotoViewer(url, webView.getTitle());
                            webView.stopLoading();
                        }

                        if (cssInject < 5) {
                            // Set theme Facebook Theme
                            ThemeUtils.pageStarted(SocialsOpenActivity.this, view);
                            ThemeUtils.facebookTheme(SocialsOpenActivity.this, view);
                            // Run a Javascript change before the URL loading
                            if (url.contains("sharer")) {
                                // For share pages the finishing script also runs during the early
                                // rounds instead of waiting for onPageFinished.
                                ThemeUtils.pageFinished(view, url);
                            }
                        }
                        if (cssInject == 10) {
                            // Set theme Facebook Theme
                            ThemeUtils.pageStarted(SocialsOpenActivity.this, view);
                            ThemeUtils.facebookTheme(SocialsOpenActivity.this, view);
                            // Stop the Swipe to refresh from spinning
                            mPullToRefresh.setRefreshing(false);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Finishes a load: the Facebook script for facebook.com pages, the image-hiding style
            // when disable_images is on, then the spinner stops and the pull gesture is disabled.
            // disable_images is reread here rather than captured, so it follows changes made while
            // the activity is open.
            @SuppressLint("ResourceAsColor")
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                try {
                    // Run a JS injection only for Facebook links themes
                    if (url.contains("facebook.com")) {
                        ThemeUtils.pageFinished(webView, url);
                    }

                    // Find the preference hide all images
                    final boolean disable_img = preferences.getBoolean("disable_images", false);
                    // The injected function appends a style element to the body that sets display
                    // none on the listed classes, hiding those elements.
                    if (disable_img) {
                        // This is a simple JS that is going to hide all no-text objects
                        webView.loadUrl("javascript:" +
                                "function addStyleString(str) {" +
                                " var node = document.createElement('style');" +
                                " node.innerHTML = str;" +
                                " document.body.appendChild(node);" +
                                " }" +
                                " addStyleString('.img, ._5sgg, ._-_a, .widePic, .profile-icon{ display: none; }');");
                    }

                    // Stop Swipe To Refresh from spinning
                    mPullToRefresh.setRefreshing(false);
                    mPullToRefresh.setEnabled(false);

                } // Just in case some of the elements are missing or have restrained states
                // Catch the exception but do not consume it
                catch (NullPointerException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Starts every navigation: reroutes Messenger thread URLs, resets cssInject so the
            // rounds in onLoadResource restart, and applies the first round of site hooks.
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Open Messenger threads through the mobile URL
                if (url.contains("messenger.com/t/") || url.contains("m.me/t/")) {
                    // Loading the converted URL starts a new navigation, so onPageStarted runs
                    // again for it.
                    webView.stopLoading();
                    webView.loadUrl(Methods.convertToMobile(url));
                }

                // Reset before the hooks, so the count in onLoadResource covers only the new
                // page's resources.
                cssInject = 0;
                // This chain is chosen by urlIntent, the page the activity opened with, so links
                // followed inside it keep that site's hook. Only the final facebook branch looks
                // at the current URL, and it sets a different user agent from the one UrlIntent
                // uses.
                if (urlIntent != null && urlIntent.contains("reddit")) {
                    ThemeUtils.pageStartedReddit(SocialsOpenActivity.this, webView);
                } else if (urlIntent != null && urlIntent.contains("tumblr")) {
                    ThemeUtils.pageStartedTumblr(SocialsOpenActivity.this, webView);
                } else if (urlIntent != null && urlIntent.contains("insta")
                        && (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                        && ThemeUtils.isNightTime(SocialsOpenActivity.this)))) {
                    ThemeUtils.backgoundColorStyle(SocialsOpenActivity.this, view);
                } else if (url.contains("facebook")) {
                    // Change Basic User Agent
                    WebSettings mWebSettings = webView.getSettings();
                    String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
                    mWebSettings.setUserAgentString(USER_AGENT);
                }

                // insta css injection
                if (url.contains("insta")) {
                    ThemeUtils.pageStartedInstagram(SocialsOpenActivity.this, webView);
                    if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                            && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                        ThemeUtils.pageStartedDarkInstagram(SocialsOpenActivity.this, webView);
                    }
                }

                // VK css injection
                if (url.contains("vk.com")) {
                    //Set the dark style
                    if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                            && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                        ThemeUtils.pageStartedDarkVK(SocialsOpenActivity.this, webView);
                    }
                    ThemeUtils.pageStartedVK(SocialsOpenActivity.this, webView);
                }

                // Attempt to dark theme for telegram
                if (url.contains("telegram")) {
                    // Set the dark style
                    if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                            && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                        ThemeUtils.pageStartedDarkTelegram(SocialsOpenActivity.this, webView);
                    }
                }

                if (url.contains("tumblr")) {
                    // Set the dark style
                    if (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                            && ThemeUtils.isNightTime(SocialsOpenActivity.this))) {
                        ThemeUtils.pageStartedDarkTumblr(SocialsOpenActivity.this, webView);
                    }
                }

                if (url.contains("reddit")) {
                    ThemeUtils.pageStartedReddit(SocialsOpenActivity.this, webView);
                }

                if (url.contains("tumblr")) {
                    ThemeUtils.pageStartedTumblr(SocialsOpenActivity.this, webView);
                }

                // The background colour style runs for every page, whatever the site, after the
                // site hooks.
                ThemeUtils.backgoundColorStyle(SocialsOpenActivity.this, view);
                if (url.contains("facebook.com")) {
                    ThemeUtils.pageFinished(view, url);
                }
                // The spinner shows for at most one second per navigation, even if the page is
                // still loading; onPageFinished may stop it sooner.
                try {
                    mPullToRefresh.setRefreshing(true);
                    mPullToRefresh.setEnabled(false);
                    // Cancel the Swipe to refresh after 1 sec
                    new android.os.Handler().postDelayed(() ->
                                    mPullToRefresh.setRefreshing(false),
                            1000);
                    if (urlIntent != null && urlIntent.contains("insta")
                            && (darkTheme || blueGreyDark || mredDark || (preferences.getBoolean("auto_night", false)
                            && ThemeUtils.isNightTime(SocialsOpenActivity.this)))) {
                        ThemeUtils.pageStartedInstagram(SocialsOpenActivity.this, webView);
                    }

                } // Just in case some of the elements are missing or have restrained states
                // Catch the exception but do not consume it
                catch (NullPointerException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This four-argument callback reports main-frame load errors. With a connection and no
            // earlier retry, the failing URL loads once more. Otherwise the WebView is hidden and
            // an indefinite snackbar offers Refresh, which shows the WebView again, reloads it and
            // dismisses itself.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (NetworkConnection.INSTANCE.isConnected(SocialsOpenActivity.this) && !fallbackLoaded) {
                    // Retry the failing URL once
                    webView.loadUrl(failingUrl);
                    fallbackLoaded = true;
                } else {
                    if (webView != null) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.parent_layout),
                            getString(R.string.no_network), Snackbar.LENGTH_INDEFINITE);
                    SnackbarHelper.configSnackbar(SocialsOpenActivity.this, snackbar);
                    snackbar.setAction(R.string.refresh, v -> {
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                            webView.reload();
                        }
                        snackbar.dismiss();
                    });
                    snackbar.show();
                }
            }

            // Newer API entry point; it forwards the request URL to the string overload, so both
            // paths give the same answer.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, url);
            }

            // Returning false lets the WebView load every navigation itself, so no link is handed
            // to another app from here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });

        // The progress bar appears when a load below 100 percent begins, tracks each step, and is
        // hidden at 100.
        webView.setWebChromeClient(new CustomChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // hide the progress bar if loading is complete.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }

                progressBar.setProgress(progress);

                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

            // Uses the page title for the toolbar, replaced by the no-network text for titles
            // containing Offline and by the app name for about:blank. Exceptions are swallowed, so
            // a title update never interrupts loading.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // set the title of action bar.
                try {
                    toolbar.setTitle(title);

                    final boolean isOffline = title.contains("Offline");
                    if (isOffline) {
                        toolbar.setTitle(R.string.no_network);
                    }
                    final boolean isWhite = title.contains("about:blank");
                    if (isWhite) {
                        toolbar.setTitle(R.string.maki_name);
                    }
                } catch (NullPointerException ignored) {
                } // Just in case some of the elements are missing or have restrained states
                // Catch the exception but do not consume it
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Now check for any pending links
        if (getIntent() != null) {
            // UrlIntent runs last, so the first load already has the clients and settings
            // configured above.
            UrlIntent(getIntent());
        }
    }

    /**
     * Adds the image menu only when the long press hit an image or an image link; for other
     * targets the menu stays empty. For both types, getExtra returns the image source URL.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
// if the long press is for an image or an image link, we should show the download/copy dialog
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE ||
                    type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                showLongPressedImageMenu(menu, result.getExtra());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Destroys the shared static WebView and clears the reference. removeAllViews runs first, so
     * child views are detached before destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * A new intent delivered to this instance loads its URL in the same WebView, keeping the
     * existing history.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        UrlIntent(intent);
    }

    /**
     * Animates the WebView's scrollY property from its current value to 0 over 500 ms through
     * setScrollY, instead of jumping.
     */
    public void scrollToTop(WebView mWebView) {
        ObjectAnimator animator = ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getScrollY(), 0);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Up navigation closes the activity outright rather than stepping back in history; share sends
     * the current page URL as plain text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                startActivity(Intent.createChooser(share, getString(R.string.share_action)));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the context menu and pauses the WebView while hidden. pauseTimers pauses layout,
     * parsing and JavaScript timers for all WebViews in the process; onResume undoes each step.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null	) {
            unregisterForContextMenu(webView);
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Called after the dialog from requestStoragePermission. A grant saves the pending image; a
     * denial, or a cancelled dialog with empty results, shows a warning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mPendingImageUrlToSave != null) {
                    saveImageToDisk(mPendingImageUrlToSave);
                }
            } else {
                Toasty.warning(this, getString(R.string.permission_denied),
                        Toast.LENGTH_LONG, true).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
            registerForContextMenu(webView);
        }
    }

    /**
     * The PIN screen's result arrives with REQUEST_CODE_ENABLE, which onActivityResult passes to
     * the WebView without finishing the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Asked once per screen: the PIN screen only closes on the right PIN, and coming back
        // from it (or from any other screen) must not ask again
        if (preferences.getBoolean("maki_locker", false) && !pinAsked) {
            pinAsked = true;
            Intent pinIntent = new Intent(this, MakiPin.class);
            pinIntent.putExtra("type", AppLockActivity.UNLOCK_PIN);
            startActivityForResult(pinIntent, REQUEST_CODE_ENABLE);
        }
    }

    //  Resolve QuickView URL

    @SuppressLint("HandlerLeak")
    static class MyHandler extends Handler {
        /**
         * Weak, so a message handled after the activity is gone does nothing instead of keeping
         * the activity in memory.
         */
        private final WeakReference<SocialsOpenActivity> mActivity;

        MyHandler(SocialsOpenActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Reads the url entry that requestFocusNodeHref put in the message data and cleans it with
         * Cleaner. The result opens in PeekView with the modal slide-up transition, and nothing
         * happens once the activity has been collected.
         */
        @Override
        public void handleMessage(Message msg) {
            SocialsOpenActivity activity = mActivity.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                String url = (String) bundle.get("url");
                try {
                    assert url != null;

                    String urlToOpen = Cleaner.INSTANCE.cleanAndDecodeUrl(url);

                    Intent peekIntent = new Intent(activity, PeekView.class);
                    // quick is passed as the string false, not as a boolean extra.
                    peekIntent.putExtra("quick", "false");
                    peekIntent.setData(Uri.parse(urlToOpen));

                    activity.startActivity(peekIntent);

                    // Slide up animation when opening the peek view
                    activity.overridePendingTransition(R.anim.modal_in, R.anim.modal_out);

                } catch (NullPointerException ignored) {
                }
            }
        }
    }

}
