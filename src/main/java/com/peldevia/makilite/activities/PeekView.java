/*
 * Shows the page named by the launching intent's data URI in a WebView inside a floating window
 * that covers 90% of the screen over a dimmed backdrop. onCreate reads preferences, configures the
 * WebView and picks a user agent from the launch URL. It then installs a WebViewClient that drives
 * the pull-to-refresh spinner, retries one failed load and hands non-web links to other apps, plus
 * a chrome client that copies the page title. Long-pressing an image builds a context menu handled
 * in onContextItemSelected. Saving passes through the storage-permission check into a
 * DownloadManager request, and a broadcast receiver registered in onCreate and unregistered in
 * onDestroy reports when it finishes. The url field carries the pressed image's address across
 * these steps.
 */
package com.peldevia.makilite.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.lovely.LovelyStandardDialog;
import com.peldevia.makilite.services.NetworkConnection;
import com.peldevia.makilite.utils.Cleaner;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.SnackbarHelper;
import com.peldevia.makilite.utils.StaticUtils;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.webview.BasicListener;
import com.peldevia.makilite.webview.CustomChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import es.dmoral.toasty.Toasty;

import java.io.File;

public class PeekView extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * this activity makes only this one request.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * Item IDs for the image context menu; they only need to differ from each other and from any
     * other item ID that reaches onContextItemSelected.
     */
    private static final int ID_CONTEXT_MENU_SAVE_IMAGE = 2562617;

    private static final int ID_CONTEXT_MENU_SHARE_IMAGE = 2562618;

    private static final int ID_CONTEXT_MENU_COPY_IMAGE = 2562619;

    SharedPreferences prefs;

    BottomSheetLayout bottomSheet;

    /**
     * Counts resource loads whose URL contains the site host since the last page start on that
     * host; onPageStarted resets it and onLoadResource uses it to decide when to restyle.
     */
    int facebookLoadCount = 0;

    private String appDirectoryName;

    /**
     * Image URL captured by the last long-press. Copy, share and save read it later, including
     * after the permission dialog returns, so it must survive that round trip.
     */
    private String url;

    public SwipeRefreshLayout  mPullToRefresh;

    /**
     * Set by the first automatic retry in onReceivedError and never cleared, so at most one
     * automatic reload happens in the activity's lifetime.
     */
    boolean retriedAfterError;

    public int scrollPosition = 0;

    WebViewScroll webView;

    /**
     * Data URI of the launching intent; onBackPressed treats it as the floor of the back history.
     */
    Uri launchUri;

    DownloadManager downloadManager = null;

    /**
     * ID returned by the last enqueue; it stays -1 until a download is queued.
     */
    long downloadId = -1L;

    /**
     * The three theme flags are read once in onCreate from themes_preference and choose the colors
     * of the exit dialog and the socials sheet.
     */
    boolean darkTheme;

    boolean blueGreyDarkTheme;

    boolean mredDarkTheme;

    /**
     * Shows or hides each site entry of the sheet according to its own hide preference, which
     * defaults to visible when the key is absent. It must run after inflateMenu, because findItem
     * returns null on a menu that lacks the item. The caller then calls updateMenu so the changes
     * reach the sheet.
     */
    private void getPreferencesSocials(MenuSheetView menuSheetView) {
        if (prefs.getBoolean("facebook_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.facebook).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.facebook).setVisible(true);
        }

        if (prefs.getBoolean("reddit_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.reddit).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.reddit).setVisible(true);
        }


        if (prefs.getBoolean("twitter_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.twitter).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.twitter).setVisible(true);
        }

        if (prefs.getBoolean("instagram_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.instagram).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.instagram).setVisible(true);
        }

        if (prefs.getBoolean("tumblr_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.tumblr).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.tumblr).setVisible(true);
        }

        if (prefs.getBoolean("vk_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.vk).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.vk).setVisible(true);
        }

        if (prefs.getBoolean("pinterest_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.pinterest).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.pinterest).setVisible(true);
        }

        if (prefs.getBoolean("telegram_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.telegram).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.telegram).setVisible(true);
        }

        if (prefs.getBoolean("linked_hide", false)) {
            menuSheetView.getMenu().findItem(R.id.linkedin).setVisible(false);
        } else {
            menuSheetView.getMenu().findItem(R.id.linkedin).setVisible(true);
        }
    }

    /**
     * True only while WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either asks for the permission, with the answer arriving in onRequestPermissionsResult, or
     * saves at once when it is already granted. A null url means no image was pressed, so nothing
     * is saved.
     */
    private void requestStoragePermission() {
        String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!hasStoragePermission()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
        } else {
            if (url != null) {
                saveImageToDisk(url, null, null);
            }
        }
    }

    /**
     * Queues the image with DownloadManager. Both callers pass null disposition and MIME type, so
     * the file name is guessed from the URL alone. Any exception, including one from a malformed
     * URI, ends as a toast and not a crash.
     */
    private void saveImageToDisk(final String url, final String contentDisposition, final String mimeType) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);

            // The target folder is the picture_save preference, or, when that key is absent, the
            // public Pictures folder joined with the app directory name, e.g. ".../Pictures/"
            // followed by that name.
            String path = prefs.getString("picture_save", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + appDirectoryName);

            File directory = new File(path);
            // mkdir creates only the last path level and its result is not checked, so a missing
            // parent leaves the folder absent.
            if (!directory.exists()) {
                directory.mkdir();
            }

            // The download may use Wi-Fi or mobile data but not roaming, and its notification
            // stays after completion.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            if (!prefs.getBoolean("custom_pictures", false)) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, appDirectoryName + File.separator + fileName);
            } else {
                try {
                    request.setDestinationUri(Uri.parse("file://" + path + File.separator + fileName));
                } catch (Exception e) {
                    Toasty.info(PeekView.this, e.toString(), Toast.LENGTH_LONG, true).show();
                }
            }
            request.setVisibleInDownloadsUi(true);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            assert downloadManager != null;
            downloadId = downloadManager.enqueue(request);

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        } catch (Exception e) {
            Toasty.info(PeekView.this, e.toString(), Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * Runs for every download-complete broadcast received while registered. The message does not
     * depend on which download finished: it rebuilds the intended folder from the same preferences
     * saveImageToDisk reads.
     */
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String savePathString;
            if (prefs.getBoolean("custom_pictures", false)) {
                savePathString = prefs.getString("picture_save", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + appDirectoryName);
                // In the custom case the full preference path is shown, with a separator appended.
                savePathString = context.getResources().getString(R.string.save_to) + " " + Uri.parse(savePathString + File.separator);
            } else {
                // In the default case only the relative folder, Pictures/<app directory>, is shown
                // and not the full path.
                savePathString = context.getResources().getString(R.string.save_to) + " " + Environment.DIRECTORY_PICTURES + File.separator + appDirectoryName;
            }
            Toasty.success(context, savePathString, Toast.LENGTH_SHORT, true).show();
        }
    };

    /**
     * Asks before leaving. Dark colors are used when any dark theme is chosen, or when auto_night
     * is on and ThemeUtils reports night time. OK finishes, and from Lollipop on also removes the
     * task from recents; Cancel has no listener of its own.
     */
    private void showExitDialog() {
        LovelyStandardDialog dialog = new LovelyStandardDialog(this);
        if (darkTheme || blueGreyDarkTheme || mredDarkTheme || (prefs.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this))) {
            dialog.setBackgroundColorRes(R.color.drawer_back);
            dialog.setTopColorRes(R.color.drawer_back);
            dialog.setButtonsColorRes(R.color.colorPrimary);
        } else {
            dialog.setBackgroundColorRes(R.color.white);
            dialog.setTopColorRes(R.color.white);
            dialog.setButtonsColorRes(R.color.black);
        }
        dialog.setTitle(this.getResources().getString(R.string.exit) + " " + getString(R.string.quickbar));
        dialog.setMessage(this.getResources().getString(R.string.exit_message));
        dialog.setPositiveButton(R.string.ok, v -> {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Stores the pressed image URL in the shared url field, then adds save, share and copy in that
     * order.
     */
    private void showLongPressedImageMenu(ContextMenu menu, String imgUrl) {
        url = imgUrl;
        menu.add(0, ID_CONTEXT_MENU_SAVE_IMAGE, 0, getString(R.string.save_img));

        menu.add(0, ID_CONTEXT_MENU_SHARE_IMAGE, 1, getString(R.string.context_share_image));
        menu.add(0, ID_CONTEXT_MENU_COPY_IMAGE, 2, getString(R.string.context_copy_image_link));
    }

    /**
     * Forwards every result to the WebView without filtering on request code, so it relies on
     * onCreate having set webView.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back first closes an open sheet. Otherwise it steps back in history unless the current page
     * is exactly the launch URI, in which case the activity closes with a fade. The spinner shown
     * during the step back is cleared by the handler after 600 ms whatever the load state, and
     * onPageFinished may clear it sooner.
     */
    public void onBackPressed() {
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            if (webView.canGoBack() && !webView.getUrl().equals(launchUri.toString())) {
                webView.goBack();
                try {
                    mPullToRefresh.setRefreshing(true);
                    mPullToRefresh.setEnabled(true);
                    new Handler().postDelayed(() -> mPullToRefresh.setRefreshing(false), 600);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Handles the image menu using the url stored by showLongPressedImageMenu. Copy puts the
     * address on the clipboard as a URI clip. Save goes through the permission path. Share sends
     * the address as plain text, not the image bytes. The return value always comes from super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ID_CONTEXT_MENU_COPY_IMAGE:
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newUri(getContentResolver(), "URI", Uri.parse(url));
                assert myClipboard != null;
                myClipboard.setPrimaryClip(myClip);
                Toasty.success(this, getString(R.string.content_copy_link_done), Toast.LENGTH_SHORT, true).show();
                break;
            case ID_CONTEXT_MENU_SAVE_IMAGE:
                requestStoragePermission();
                break;
            case ID_CONTEXT_MENU_SHARE_IMAGE:

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.context_share_image)));

                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The theme color and the PeekWindow style are applied before super.onCreate so they take
     * effect when the window is built. prefs is loaded before anything below reads it.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setAppColor(this, this);
        getTheme().applyStyle(R.style.PeekWindow, true);
        super.onCreate(savedInstanceState);
        showWindow();
        setContentView(R.layout.activity_pickview);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        darkTheme = prefs.getString("themes_preference", "").equals("darktheme");
        blueGreyDarkTheme = prefs.getString("themes_preference", "").equals("bluegreydark");
        mredDarkTheme = prefs.getString("themes_preference", "").equals("mreddark");

        bottomSheet = findViewById(R.id.bottomsheet);

        appDirectoryName = getString(R.string.maki_name);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Paired with unregisterReceiver in onDestroy; from here on every download-complete
        // broadcast reaches the receiver.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        mPullToRefresh = findViewById(R.id.maki_swipe);
        mPullToRefresh.setColorSchemeResources(R.color.white);
        mPullToRefresh.setProgressBackgroundColorSchemeColor(ThemeUtils.getColorPrimary(this));
        // Pull to refresh reloads the current page. onPageFinished disables the control after each
        // load, so the gesture only works between onPageStarted or a back step and the next
        // finished load.
        mPullToRefresh.setOnRefreshListener(() -> {
            webView.reload();
        });

        final FloatingActionButton close = findViewById(R.id.closeFAB);
        final FloatingActionButton socials =  findViewById(R.id.socialsFAB);


        // The close button finishes at once without the exit dialog.
        close.setOnClickListener(v -> finish());
        // Each tap builds a fresh grid sheet. Picking a site loads its start page into this same
        // WebView. Close honors enable_exit, which defaults to true, by asking first. Any pick
        // dismisses the sheet.
        socials.setOnClickListener(v -> {

            MenuSheetView menuSheetView = new MenuSheetView(
                    PeekView.this,
                    MenuSheetView.MenuType.GRID,
                    PeekView.this.getString(R.string.social_medias),
                    item -> {
                switch (item.getItemId()) {
                    case R.id.close:
                        if (prefs.getBoolean("enable_exit", true)) {
                            showExitDialog();
                        } else {
                            finish();
                        }
                        break;
                    case R.id.facebook:
                        webView.loadUrl("https://m.facebook.com/");
                        break;
                    case R.id.reddit:
                        webView.loadUrl("https://reddit.com");
                        break;
                    case R.id.twitter:
                        webView.loadUrl("https://mobile.twitter.com");
                        break;
                    case R.id.instagram:
                        webView.loadUrl("https://instagram.com");
                        break;
                    case R.id.linkedin:
                        webView.loadUrl("https://www.linkedin.com");
                        break;
                    case R.id.tumblr:
                        webView.loadUrl("https://tumblr.com");
                        break;
                    case R.id.vk:
                        webView.loadUrl("https://vk.com/");
                        break;
                    case R.id.telegram:
                        webView.loadUrl("https://web.telegram.org");
                        break;
                    case R.id.pinterest:
                        webView.loadUrl("https://pinterest.com");
                        break;
                    default: {
                        break;
                    }
                }
                if (PeekView.this.bottomSheet.isSheetShowing()) {
                    PeekView.this.bottomSheet.dismissSheet();
                }
                return true;
            });
            // inflateMenu must come before the visibility changes and the forced-visible close
            // item, and updateMenu must come after them.
            menuSheetView.inflateMenu(R.menu.list_switch_social);
            PeekView.this.getPreferencesSocials(menuSheetView);

            menuSheetView.getMenu().findItem(R.id.close).setVisible(true);
            menuSheetView.updateMenu();
            // The sheet background is the drawer color for the blue-grey and red dark themes,
            // black for the plain dark theme or auto night at night time, and white otherwise.
            if (PeekView.this.blueGreyDarkTheme || PeekView.this.mredDarkTheme) {
                menuSheetView.setBackgroundColor(PeekView.this.getResources().getColor(R.color.drawer_back));
            } else if (PeekView.this.darkTheme || (PeekView.this.prefs.getBoolean("auto_night", false) && ThemeUtils.isNightTime(PeekView.this))){
                menuSheetView.setBackgroundColor(PeekView.this.getResources().getColor(R.color.black));
        }else{
                menuSheetView.setBackgroundColor(PeekView.this.getResources().getColor(R.color.white));
            }
            PeekView.this.bottomSheet.showWithSheetView(menuSheetView);
        });

        // keep_screen defaults to true, so the screen stays on unless the user turned it off.
        if (prefs.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        launchUri = getIntent().getData();

        // Create bindings for the view
        this.webView = findViewById(R.id.peek_webview);
        //Enable webview settings
        assert this.webView != null;
        // JavaScript, DOM storage and the database are on, while every kind of file access is off;
        // zoom works by pinch with no on-screen controls.
        this.webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        this.webView.getSettings().setAppCacheEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        if (prefs.getBoolean("disable_images", false)) {
            this.webView.getSettings().setLoadsImagesAutomatically(false);
        } else {
            this.webView.getSettings().setLoadsImagesAutomatically(true);
        }
        this.webView.loadData(null, "text/html; charset=utf-8", null);
        this.webView.setListener(this, new BasicListener(this, this.webView));
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(this.webView, true);
        }

        // Only the vertical offset t is kept.
        this.webView.setOnScrollChangedCallback((l, t) -> scrollPosition = t);
        try {
            // font_size is stored as a string and accepted only from 1 to 299. For example, "150"
            // gives 150% text; "0", "300" or "abc" remove the key and fall back to 100.
            int fontSize = Integer.valueOf(prefs.getString("font_size", "100"));
            if (fontSize > 0 && fontSize < 300) {
                this.webView.getSettings().setTextZoom(fontSize);
            } else {
                prefs.edit().remove("font_size").apply();
                this.webView.getSettings().setTextZoom(100);
            }
        } catch (NumberFormatException e) {
            prefs.edit().remove("font_size").apply();
            this.webView.getSettings().setTextZoom(100);
        }

        // String.valueOf yields the text "null" when the intent has no data, so none of the host
        // checks match and the last user agent is chosen.
        String peekUrl = String.valueOf(launchUri);
        // The user agent is chosen by a substring of the launch URL, and each branch sets its own
        // fixed string. The first branch also turns cookies back on, including file-scheme and
        // third-party cookies.
        if (peekUrl.contains("plus.google.com")) {
            this.webView.getSettings().setJavaScriptEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.setAcceptFileSchemeCookies(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(this.webView, true);
            }
            this.webView.getSettings().setUserAgentString("Mozilla/5.0 (BB10; Kbd) AppleWebKit/537.10+ (KHTML, like Gecko) Version/10.1.0.4633 Mobile Safari/537.10+");
        } else if (peekUrl.contains("facebook")) {
            this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
        } else {
            this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Focus/1.2.1 Chrome/61.0.3163.60 Mobile Safari/537.36");
        }
        // With assertions off, a null launchUri reaches toString; the NullPointerException is
        // caught here and the WebView keeps its blank content.
        try {
            assert launchUri != null;
            this.webView.loadUrl(Methods.fixMultipleSet(launchUri.toString()));
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        }

        // When the quick extra contains "true", the socials button shows and the close button
        // hides; otherwise it is the reverse.
        if (getIntent().getStringExtra("quick").contains("true")) {
            findViewById(R.id.socialsFAB).setVisibility(View.VISIBLE);
            findViewById(R.id.closeFAB).setVisibility(View.GONE);
        } else {
            findViewById(R.id.socialsFAB).setVisibility(View.GONE);
            findViewById(R.id.closeFAB).setVisibility(View.VISIBLE);
        }

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.contains("facebook.com")) {
                    facebookLoadCount++;

                    if (facebookLoadCount < 5) {
                        ThemeUtils.pageStarted(PeekView.this, view);
                        ThemeUtils.facebookTheme(PeekView.this, view);

                        if (url.contains("sharer")) {
                            ThemeUtils.pageFinished(view, url);
                        }
                    }

                    if (facebookLoadCount == 10) {
                        ThemeUtils.pageStarted(PeekView.this, view);
                        ThemeUtils.facebookTheme(PeekView.this, view);
                        mPullToRefresh.setRefreshing(false);
                    }
                }
            }

            @SuppressLint({"ResourceAsColor"})
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    if (url.contains("facebook.com")) {
                        ThemeUtils.pageFinished(view, url);
                    }
                    mPullToRefresh.setRefreshing(false);
                    mPullToRefresh.setEnabled(false);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    if (url.contains("facebook.com")) {
                        ThemeUtils.backgoundColorStyle(PeekView.this, view);
                    }
                    if (url.contains("messages/read/")) {
                        PeekView.this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
                    }

                    mPullToRefresh.setRefreshing(true);
                    mPullToRefresh.setEnabled(true);
                    new Handler().postDelayed(() -> mPullToRefresh.setRefreshing(false), 900);

                    if (url.contains("facebook.com")) {
                        ThemeUtils.pageFinished(view, url);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (url.contains("facebook.com")) {
                    facebookLoadCount = 0;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                if (NetworkConnection.INSTANCE.isConnected(PeekView.this) && !retriedAfterError) {
                    webView.loadUrl(failingUrl);
                    retriedAfterError = true;
                } else {
                    webView.setVisibility(View.INVISIBLE);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.parent_layout), getString(R.string.no_network), BaseTransientBottomBar.LENGTH_INDEFINITE);
                    SnackbarHelper.configSnackbar(PeekView.this, snackbar);
                    snackbar.setAction(R.string.refresh, v -> {
                        webView.setVisibility(View.VISIBLE);
                        webView.reload();
                        snackbar.dismiss();
                    });
                    snackbar.show();
                }
            }

            @Override
            @SuppressLint({"NewApi"})
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback delegates to the string version so both paths follow
                // the same routing rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is cleaned first, and the substring checks below run in order, so the
                // first match wins.
                if (url != null) {
                    url = Cleaner.INSTANCE.cleanAndDecodeUrl(url);
                }

                try {
                    assert url != null;
                    // Store, mail, phone, intent and video links open in another app and this
                    // activity finishes. Any URL containing "youtube" lands here, even an https
                    // one, because this check comes before the web check.
                    if (url.contains("market://") || url.contains("mailto:") || url.contains("play.google") || url.contains("tel:") || url.contains("intent:") || url.contains("youtube") || url.contains("vid:")) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        finish();
                        return true;
                    } else if (url.contains("m.me")) {
                        Intent intent = new Intent(PeekView.this, SocialsOpenActivity.class);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.contains("http://") || url.contains("https://")) {
                        return false;
                    } else {
                        // Other schemes are offered to the system. If no app handles them, the
                        // error is swallowed and true still blocks the WebView from loading.
                        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(web);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } catch (NullPointerException | ActivityNotFoundException e) {
                    e.printStackTrace();
                    return true;
                }
            }
        });
        // The activity title follows the WebView's title each time a page reports one.
        this.webView.setWebChromeClient(new CustomChromeClient(PeekView.this) {

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                try {
                    PeekView.this.setTitle(PeekView.this.webView.getTitle());
                } catch (NullPointerException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * A menu appears only for image hits, either a plain image or an image inside a link, where
     * getExtra holds the image URL; other hits add no items. Registration happens in onResume and
     * removal in onPause, so the menu exists only while the activity is resumed.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        WebView.HitTestResult result = this.webView.getHitTestResult();
        if (result != null) {
            int type = result.getType();
            switch (type) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    showLongPressedImageMenu(menu, result.getExtra());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Destroys the WebView and drops the reference. The receiver is unregistered inside the same
     * null check, and any exception from that call is ignored.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
            try {
                if (downloadCompleteReceiver != null) {
                    unregisterReceiver(downloadCompleteReceiver);
                }
            } catch (Exception ignored) {}
        }
        SwipeBackHelper.onDestroy(this);
    }

    /**
     * pauseTimers pauses timers for all WebViews in the process; onResume undoes both calls.
     */
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            unregisterForContextMenu(this.webView);
            this.webView.onPause();
            this.webView.pauseTimers();
        }
    }

    /**
     * Forwards this lifecycle step to SwipeBackHelper, which also receives onDestroy.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);


    }

    /**
     * Only the first grant result is read, since one permission was requested. A grant saves the
     * stored url; a denial shows a warning toast.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (url != null) {
                    saveImageToDisk(url, null, null);
                }
            } else {
                Toasty.warning(getBaseContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT, true).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Mirrors onPause: resumes the WebView and its timers and registers the long-press menu again.
     */
    public void onResume() {
        super.onResume();
        this.webView.onResume();
        this.webView.resumeTimers();
        registerForContextMenu(webView);
    }

    public void onStart() {
        super.onStart();
        StaticUtils.isKeyBoardShowing(this.webView, mPullToRefresh);
    }

    /**
     * Dims what lies behind at 0.4 and sizes the window to 90% of the display each way, truncated
     * to whole pixels. For example, a 1080x1920 display gives a 972x1728 window. onCreate calls it
     * before setContentView.
     */
    public void showWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
        windowAttributes.alpha = 1.0f;
        windowAttributes.dimAmount = 0.4f;
        getWindow().setAttributes(windowAttributes);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.9));
    }

}
