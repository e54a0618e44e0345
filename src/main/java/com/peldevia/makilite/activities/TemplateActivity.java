/*
 * Hosts one in-app browser screen that opens the URL passed in the "LINK" extra. onCreate applies
 * theme and preference settings, wires the toolbar, pull-to-refresh and scroll tracking to the
 * WebViewScroll, then installs a WebViewClient and a CustomChromeClient. The WebViewClient decides
 * per URL whether to load in place, hand off to SocialsOpenActivity, or leave the app. The chrome
 * client records the page title and favicon, which the overflow sheet later reads for its share,
 * open, bookmark and home-screen shortcut actions. Lifecycle callbacks pause, resume and destroy
 * the WebView together with the activity.
 */
package com.peldevia.makilite.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.CreateShortcut;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.Pin;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.StaticUtils;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.webview.CustomChromeClient;
import com.peldevia.makilite.webview.WebViewScroll;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class TemplateActivity extends AppCompatActivity implements CreateShortcut.CreateHomeScreenSchortcutListener {

    /** The pages that the post and messenger links open in the in-app browser. */
    static final String POST_URL = "https://m.facebook.com/?pageload=composer";
    static final String MESSENGER_URL = "https://m.facebook.com/messages/";

    /**
     * Set to null in onDestroy, which is why onPause and onDestroy check it before use.
     */
    public WebViewScroll webView;

    public SwipeRefreshLayout mPullToRefresh;

    /**
     * Last title reported by onReceivedTitle; passed to the shortcut dialog used before Oreo.
     */
    public String webViewTitle;

    /**
     * Last favicon reported by onReceivedIcon; also passed to the shortcut dialog used before
     * Oreo.
     */
    public Bitmap favoriteIcon;

    public Context context;

    SharedPreferences preferences;

    BottomSheetLayout bottomSheet;

    boolean pendingFlag;

    /**
     * Last URL seen by shouldOverrideUrlLoading; onNewIntent reloads it.
     */
    String pendingUrl;

    /**
     * The starting URL from the "LINK" extra; back navigation stops here, and it decides whether
     * onPageStarted adjusts the wide viewport.
     */
    private String link;

    /**
     * Non-null only while the "FAB" extra flow runs: the page stays hidden until onPageFinished
     * clicks into it and reveals it, then clears this so the flow runs once.
     */
    String fabSource;

    /**
     * Vertical scroll offset kept current by the scroll callback; the toolbar tap compares it
     * against 10.
     */
    public int scrollPosition = 0;

    /**
     * All three compare the same preference string, so at most one is true; an unset preference
     * defaults to "" and leaves all false.
     */
    boolean isDarkTheme,isBlueGreyDark,isMredDark;

    /**
     * Written by ElementsTask on its background thread.
     */
    Elements elements;

    /**
     * Reset to 0 at the start of every page load.
     */
    int cssInject = 0;


    @SuppressWarnings("ConstantConditions")
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setSettingsTheme(this,this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme preference is read three times with the same default, once for each flag.
        isDarkTheme = preferences.getString("themes_preference", "").equals("darktheme");
        isBlueGreyDark = preferences.getString("themes_preference", "").equals("bluegreydark");
        isMredDark = preferences.getString("themes_preference", "").equals("mreddark");
        Toolbar toolbar = findViewById(R.id.toolbar);
        bottomSheet = findViewById(R.id.bottomsheet);
        webView = findViewById(R.id.text_box);
        // Keeping the screen on is the default when the user never set "keep_screen".
        if(preferences.getBoolean("keep_screen",true)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(preferences.getBoolean("auto_night", false)) {
            // The black toolbar applies only when "auto_night" is on and ThemeUtils reports night
            // time.
            if(ThemeUtils.isNightTime(this)){
                toolbar.setBackgroundColor(getResources().getColor(R.color.black));
            }
        }
        fabSource = getIntent().getStringExtra("FAB");
        // Hidden here and made visible 600 ms after the first off-site page finishes loading.
        if(fabSource != null) webView.setVisibility(View.INVISIBLE);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // A tap scrolls to the top when the page is more than 10 px down, otherwise reloads; e.g.
        // scrollPosition 0 reloads, 240 animates back to 0.
        toolbar.setOnClickListener(v -> {
            if(scrollPosition > 10){
                scrollToTop(webView);
            }else{
                webView.reload();
            }

        });
        mPullToRefresh = findViewById(R.id.maki_swipe);
        mPullToRefresh.setColorSchemeResources(android.R.color.white);
        // Precedence: the blue-grey or red dark theme gives black; otherwise the dark theme, or
        // auto-night at night, gives dark_theme_main; otherwise the theme's primary color. Since
        // && binds tighter than ||, auto-night counts only together with night time.
        mPullToRefresh.setProgressBackgroundColorSchemeColor(isBlueGreyDark || isMredDark ? getResources().getColor(R.color.black) : isDarkTheme || preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this) ? getResources().getColor(R.color.dark_theme_main) : ThemeUtils.getColorPrimary(this));
        mPullToRefresh.setOnRefreshListener(() -> webView.reload());
        Methods.initWebView(webView,preferences,this);
        // t is the new vertical offset; storing it lets the toolbar tap choose between
        // scroll-to-top and reload.
        webView.setOnScrollChangedCallback((l, t) -> {
            scrollPosition = t;
        });
        link = getIntent().getStringExtra("LINK");
        // Any exception from loading the extra is printed and the activity continues with an empty
        // page.
        try {
            webView.loadUrl(link);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                cssInject = 0;
                // Pull-to-refresh is disabled at every page start; onBackPressed turns it back on.
                mPullToRefresh.setEnabled(false);
                // Only when the starting link is on the mobile site: URLs containing "plugins" get
                // a normal viewport, all others the wide one.
                if (link != null && link.contains("m.facebook")) {
                    if (url.contains("plugins")) {
                        view.getSettings().setUseWideViewPort(false);
                    } else {
                        view.getSettings().setUseWideViewPort(true);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is recorded before any branch, so onNewIntent can replay even a URL that
                // was handed to another activity.
                pendingUrl = url;
                pendingFlag = true;
                // Compose and upload links open the composer page in SocialsOpenActivity when
                // storage permission is granted. Without permission, the permission is requested
                // and the URL falls through to the checks below.
                if (url.contains("intent://post") || url.contains("/photos/upload") || url.contains("intent://photo")) {

                    if (!hasStoragePermission()) {
                        Methods.requestStorage(TemplateActivity.this);

                    } else {
                        startActivity(new Intent(TemplateActivity.this, SocialsOpenActivity.class).setData(Uri.parse(POST_URL)));
                        return true;
                    }

                }
                // Returning true means the WebView does not handle the URL itself; here it is
                // loaded explicitly instead.
                if (URLUtil.isFileUrl(url)) {
                    webView.loadUrl(url);
                    return true;
                }
                if(url.contains("/dialog/feed?")){
                    startActivity(new Intent(TemplateActivity.this, SocialsOpenActivity.class).setData(Uri.parse(POST_URL)));
                    return true;
                }
                try {
                    // For hosts containing "facebook", the URL is reduced to its digits. More than
                    // 5 digits loads it explicitly; otherwise returning false lets the WebView
                    // navigate. E.g. "story.php?id=1234567" leaves 7 digits and loads, while
                    // "home.php" leaves none.
                    if (Uri.parse(url).getHost().contains("facebook")) {
                        String ids = url.replaceAll("[^0-9]", "");
                        if (ids.length() > 5) {
                            webView.loadUrl(url);
                            return true;
                        }
                        return false;
                    }
                    // Redirect URLs carrying "_rdr" stay in this WebView; onBackPressed also
                    // refuses to go back from them.
                    if(url.contains("_rdr")){
                        webView.loadUrl(url);
                        return true;
                    }

                    if (Uri.parse(url).getHost().contains("w.soundcloud.com")) {
                        startActivity(new Intent(TemplateActivity.this, SocialsOpenActivity.class).setData(Uri.parse(url)));
                        return true;
                    }
                    // Any host containing "messenger" is redirected to the fixed messages page
                    // rather than the URL itself.
                    if (Uri.parse(url).getHost().contains("messenger")) {
                        startActivity(new Intent(TemplateActivity.this, SocialsOpenActivity.class).setData(Uri.parse(MESSENGER_URL)));
                        return true;
                    }
                    if (url.contains("https://developers.facebook.com/") || url.contains("ajax/dialog/")) {
                        webView.loadUrl(url);
                        return true;
                    }
                    // Everything not excluded loads in place; if the first load throws, the load
                    // is tried once more from the catch block.
                    if(!url.equals("about:blank") && !url.contains("messages") && !url.contains("market://") && !url.contains("play-services")){
                        try {
                            webView.loadUrl(url);
                            return true;
                        }catch (Exception e){
                            webView.loadUrl(url);
                        }
                    }else {
                        // Excluded links (the store, services) leave the app
                        try {
                            // With no app able to view the URL, the exception is swallowed and the
                            // URL is still consumed.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException ignored) { }
                        return true;
                    }

                } catch (NullPointerException | Resources.NotFoundException e) {
                    return false;
                }

                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Writes the child count of the first "msgs" element to the page console on every
                // finished load.
                view.loadUrl("javascript:console.log(document.getElementsByClassName('msgs')[0].childNodes.length)");
                super.onPageFinished(view, url);
                // FAB flow: after 400 ms the script clicks the first node of the fifth child of
                // the first "msgs" element, and at 600 ms the WebView is shown and fabSource is
                // cleared so later pages skip this.
                if(fabSource != null && !url.contains("facebook")){
                    new Handler().postDelayed(() -> {
                        view.loadUrl("javascript:(function" +
                                "(){document.getElementsByClassName('msgs')[0].children[4].childNodes[0].click();})()");
                    },400);
                    new Handler().postDelayed(() -> {
                        webView.setVisibility(View.VISIBLE);
                        fabSource = null;
                    },600);
                }

                // On off-site pages the toolbar takes the accent color whenever
                // ThemeUtils.checkColor rejects its current background.
                if (!url.contains("facebook")) {
                    if(!ThemeUtils.checkColor(toolbar.getBackground()))
                        toolbar.setBackgroundColor(Methods.fetchAccentColor());
                }

                // Pages whose URL contains "issues" get a style appended to their head that pins
                // ".sticky-tabs" to the top of the viewport.
                if (url.contains("issues")) {
                    String css = "'.sticky-tabs{position:fixed;margin-top:0;top:0;right:0;left:0;z-index:1;background-color:#fdfefe;border-bottom:1px solid #e7e9ec}'";
                    view.loadUrl("javascript:(function() {document.getElementsByTagName('head')[0].insertAdjacentHTML('beforeend', '<style>'+" + css + "+'</style>');})()");
                }


            }

            public void onReceivedError(final WebView view, int errorCode, String description, final String url) {
                // The failed page is replaced by a blank page, whose "about:blank" title
                // onReceivedTitle maps to the app name.
                view.loadUrl("about:blank");
            }



        });
        webView.setWebChromeClient(new CustomChromeClient(this) {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                askLocationPermission();
                // Every path out of the dialog (OK, cancel, back) invokes the callback exactly
                // once, and retain is always false, so the choice is not remembered for the
                // origin.
                new AlertDialog.Builder(TemplateActivity.this)
                        .setTitle(origin)
                        .setMessage("Allow this site to access your location?")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                        .show();
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                try {
                    favoriteIcon = icon;
                } catch (Exception e) {
                }

            }
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                try {
                    webViewTitle = title;
                    // The checks run in order and later ones overwrite earlier ones: "Offline -
                    // Facebook" first sets the app name, then no_network. A null title throws a
                    // NullPointerException, which is ignored and leaves the toolbar unchanged.
                    if (title.contains("Facebook") || title.contains("https://m.facebook.com/") || title.contains("https://mobile.facebook.com/")) {
                        toolbar.setTitle(R.string.maki_name);
                    } else {
                        toolbar.setTitle(title);
                    }
                    if (title.contains("Offline")) {
                        toolbar.setTitle(R.string.no_network);
                    }
                    if (title.contains("about:blank")) {
                        toolbar.setTitle(R.string.maki_name);
                    }

                } catch (NullPointerException ignored) {

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Oreo-and-later shortcut: the page title serves as both shortcut id and label, and the intent
     * reopens the current URL in SocialsOpenActivity.
     */
    private void createShortcut() {
        Intent intent = new Intent(TemplateActivity.this, SocialsOpenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(webView.getUrl()));
        ShortcutInfoCompat pinShortcutInfo =
                new ShortcutInfoCompat.Builder(TemplateActivity.this, webView.getTitle())
                        .setShortLabel(webView.getTitle())
                        .setIcon(shortcutIcon(webView.getFavicon()))
                        .setIntent(intent)
                        .build();
        ShortcutManagerCompat.requestPinShortcut(TemplateActivity.this, pinShortcutInfo, null);
    }

    /** A page without a favicon gets the app's icon. */
    private IconCompat shortcutIcon(Bitmap favicon) {
        return favicon != null ? IconCompat.createWithBitmap(favicon) : IconCompat.createWithResource(this, R.mipmap.ic_launcher);
    }

    /**
     * The extra keys "url" and "title" are what PhotoViewer receives.
     */
    final void openPhotoViewer(String url, String title) {
        Intent intent = new Intent(TemplateActivity.this, PhotoViewer.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        StaticUtils.isKeyBoardShowing(webView,mPullToRefresh);
    }
    public boolean hasStoragePermission() {
        // Gates the composer hand-off in shouldOverrideUrlLoading.
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded unchanged so the WebViewScroll sees every activity result this
        // activity gets.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // An open sheet consumes Back first. Page history is used only when it exists, the current
        // page is not the starting link, and the current URL does not carry "_rdr"; otherwise the
        // activity closes.
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        }else  if (webView.canGoBack() && !webView.getUrl().equals(link) && !webView.getUrl().contains("_rdr")) {
            webView.goBack();
            try {
                // Shows the refresh spinner for 600 ms as feedback for the back step and
                // re-enables pull-to-refresh, which onPageStarted had disabled.
                mPullToRefresh.setRefreshing(true);
                mPullToRefresh.setEnabled(true);
                new Handler().postDelayed(() -> mPullToRefresh.setRefreshing(false), 600);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }  else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_theme, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            // A new sheet is built on each tap; its listener closes the sheet before acting on the
            // chosen item.
            case R.id.maki_overflow:
                MenuSheetView menuSheetView =
                        new MenuSheetView(TemplateActivity.this, MenuSheetView.MenuType.LIST, getString(R.string.settings_more), sheetItem -> {
                    if (bottomSheet.isSheetShowing()) {
                        bottomSheet.dismissSheet();
                    }
                    switch (sheetItem.getItemId()) {
                        case R.id.share:
                            Intent share = new Intent(android.content.Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                            startActivity(Intent.createChooser(share, getString(R.string.share_action)));
                            return true;
                        case R.id.open_in:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(webView.getUrl()));
                            startActivity(browserIntent);
                            return true;
                        // The current page is appended to the stored list without checking for an
                        // existing entry, so the same page can be saved twice.
                        case R.id.favorites:
                            Pin bookmark = new Pin();
                            bookmark.setTitle(webView.getTitle());
                            bookmark.setUrl(webView.getUrl());
                            ArrayList<Pin> bookmarks = PreferencesUtility.getBookmarks(TemplateActivity.this);
                            bookmarks.add(bookmark);
                            PreferencesUtility.saveBookmarks(bookmarks, TemplateActivity.this);
                            Toasty.success(this.getBaseContext(), getString(R.string.added), Toast.LENGTH_SHORT, true).show();
                            break;
                        case R.id.shortcut:
                            // The plus check is read but currently never blocks the shortcut
                            preferences.getBoolean("maki_plus", true);
                            if (false) {
                                startActivity(new Intent(TemplateActivity.this, PlusActivity.class));
                            }else if(StaticUtils.isOreo()){
                                createShortcut();
                            }else{
                                CreateShortcut createShortcut = new CreateShortcut();
                                createShortcut.newInstance(favoriteIcon,webViewTitle)
                                        .show(getSupportFragmentManager(), getString(R.string.addHome));
                            }
                            return true;
                        default:
                            if (bottomSheet.isSheetShowing()) {
                                bottomSheet.dismissSheet();
                            }
                            break;
                    }
                    return true;
                });
                menuSheetView.inflateMenu(R.menu.list_sheet);
                menuSheetView.updateMenu();
                // Same color precedence as the refresh indicator: dark variants get drawer_back,
                // dark theme or auto-night at night get black, everything else white.
                menuSheetView.setBackgroundColor(isBlueGreyDark || isMredDark ? getResources().getColor(R.color.drawer_back) : isDarkTheme || (preferences.getBoolean("auto_night", false)) && ThemeUtils.isNightTime(this)? getResources().getColor(R.color.black):getResources().getColor(R.color.white));
                bottomSheet.showWithSheetView(menuSheetView);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers is process-wide for WebView and pairs with pauseTimers in onPause.
        webView.resumeTimers();
        // Registering here and unregistering in onPause keeps the context menu attached only while
        // the screen is in the foreground.
        registerForContextMenu(webView);
        try {
            ThemeUtils.backgoundColorStyle(this,webView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null){
            unregisterForContextMenu(webView);
            webView.onPause();
            webView.pauseTimers();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null){
            // After destroy the field is cleared so the null checks in onPause and onDestroy skip
            // it.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Reloads the last intercepted URL; before any interception pendingUrl is null, and
            // any exception is swallowed.
            webView.loadUrl(pendingUrl);
        } catch (Exception ignored) { }
    }

    public void scrollToTop(WebView view){
        // Animates scrollY from the current offset to 0 over 500 ms instead of jumping.
        ObjectAnimator animator = ObjectAnimator.ofInt(view,"scrollY",new int[]{view.getScrollY(),0});
        animator.setDuration(500);
        animator.start();
    }

    @Override
    public void onCreateHomeScreenShortcut(AppCompatDialogFragment dialog){
        EditText editText = dialog.getDialog().findViewById(R.id.shortcut_name_edittext);
        Intent intent = new Intent(TemplateActivity.this, SocialsOpenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(webView.getUrl()));
        ShortcutInfoCompat pinShortcutInfo =
                new ShortcutInfoCompat.Builder(TemplateActivity.this, webView.getTitle())
                        .setShortLabel(editText.getText().toString())
                        .setIcon(webView.getFavicon() == null ? shortcutIcon(null) : IconCompat.createWithBitmap(StaticUtils.getCircleBitmap(webView.getFavicon())))
                        .setIntent(intent)
                        .build();
        ShortcutManagerCompat.requestPinShortcut(TemplateActivity.this, pinShortcutInfo, null);
    }

    @SuppressWarnings("deprecation")
    private class ElementsTask extends AsyncTask{


        private ElementsTask(String url, String outerSelector, String innerSelector){
            this.url = url;
            this.outerSelector = outerSelector;
            this.innerSelector = innerSelector;
        }

        String url, outerSelector,innerSelector;

        @SuppressLint("WrongThread")
        private Void doInBackgroundElements() {
            try {
                // On an IOException, elements keeps its previous value and the task still returns
                // null.
                Document doc = Jsoup.connect(url).get();
                elements = doc.select(outerSelector).select(innerSelector);
            }catch (IOException e){
                e.getStackTrace();
            }

            return null;
        }


        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] objects) {
            return doInBackgroundElements();
        }
    }
}
