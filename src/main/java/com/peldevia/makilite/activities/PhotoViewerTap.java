/*
 * Shows one photo full screen with pinch zoom, taken either from an image URL passed in the intent
 * or scraped from a page that contains it. With a URL, Load draws it through Glide at once. With a
 * page path, fetchImage loads the page in an offscreen WebView whose client injects a lookup
 * script on every resource load, and the script reports back through OnHtmlReceived, which stores
 * imageUrl, calls Load and tears the WebView down. The options sheet shares, saves or copies
 * whatever imageUrl holds at that moment. Share and save both go through one storage permission
 * request, and the share and download fields remember which was chosen until the result arrives.
 */
package com.peldevia.makilite.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.helpers.Helpers;
import com.peldevia.makilite.interfaces.ImageInterface;
import com.peldevia.makilite.interfaces.OnImage;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.ThemeUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Objects;

public class PhotoViewerTap extends AppCompatActivity implements OnImage {
    public @SuppressLint("StaticFieldLeak")
    Toolbar mToolbar;
    /**
     * imageUrl starts as the "url" extra and is overwritten when the scrape finds the image;
     * pageUrl is the "page" extra, turned into an absolute URL by fetchImage when it is a bare
     * path.
     */
    public String imageUrl, pageUrl;
    SharedPreferences prefs;
    private ImageView mImageView;
    /**
     * Set by the save item and cleared only once a download is queued, so a denied or skipped save
     * stays pending for the next grant.
     */
    private boolean download = false;
    /**
     * 0 means no share pending, 1 means share was chosen and waits for the permission result, and
     * 2 means shareImg has run; the value is reset to 0 only on a denial.
     */
    private int share = 0;
    boolean loaded = false;
    /**
     * Exists only while a scrape runs; destroyWebView and onDestroy set it back to null after
     * destroying it.
     */
    private WebView webView;
    /**
     * Holds the Glide target built by shareImg; each share replaces it.
     */
    Target<Bitmap> shareTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setAppColor(this, this);
        setContentView(R.layout.activity_photo_new);
        mImageView = findViewById(R.id.container);
        mToolbar = findViewById(R.id.toolbar_ph);
        Methods.initSwipeBack(this);
        // Sticky immersive mode hides the status and navigation bars; an edge swipe shows them
        // briefly, and they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        imageUrl = getIntent().getStringExtra("url");
        pageUrl = getIntent().getStringExtra("page");
        // Kept in a field because the permission result queues saves through it.
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_left_circle);
        }
        // With false, the defaults from the general preference XML are written only if they have
        // never been applied, so the theme reads in the menu find stored values.
        PreferenceManager.setDefaultValues(this, R.xml.general, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The attacher adds pinch zoom and panning to the image view; the tap listener is empty,
        // so taps do nothing.
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnViewTapListener((view, x, y) -> {
        });
        // A non-empty url loads at once, and if a page is also given the scrape still runs after
        // it and may replace the image. An empty page with no url closes the screen. Otherwise
        // only the scrape runs; for example, a null url with page "/photo.php?fbid=1" goes
        // straight to fetchImage.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Load();
        } else if (pageUrl != null && pageUrl.isEmpty()) {
            onBackPressed();
            return;
        } else {
            fetchImage();
            return;
        }

        if (pageUrl != null && !pageUrl.isEmpty())
            fetchImage();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void Load() {
        // The application context keeps this request independent of the activity's lifecycle.
        // asBitmap delivers a Bitmap to the target, and thumbnail(0.2f) also requests the same
        // image at a fifth of its size, so a low-resolution copy appears before the full one.
        Glide.with(getApplicationContext())
                .asBitmap()
                .thumbnail(0.2f)
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // Every bitmap delivered is shown: the thumbnail, then the full image,
                        // then any image a Load() started by the scrape finds. The layout and
                        // spinner change only with the first.
                        mImageView.setImageBitmap(resource);
                        if (!loaded) {
                            // Once a bitmap exists, the view is stretched to fill the frame, where
                            // zoom and pan have room to work.
                            mImageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            findViewById(android.R.id.progress).setVisibility(View.GONE);
                        }
                        loaded = true;
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // An unset theme preference reads as "" and matches none of the three dark theme names.
        final boolean night = prefs.getString("themes_preference", "").equals("darktheme");
        final boolean blue = prefs.getString("themes_preference", "").equals("bluegreydark");
        final boolean mred = prefs.getString("themes_preference", "").equals("mreddark");

        if (id == R.id.photo_menu) {
            String title = getString(R.string.settings_more);
            final BottomSheetLayout bottomSheet = findViewById(R.id.bottomsheet);
            MenuSheetView menuSheetView =
                    new MenuSheetView(this, MenuSheetView.MenuType.LIST, title, sheetItem -> {
                        final int sheetItemId = sheetItem.getItemId();
                        // The sheet is closed before the action runs, so the toast or the
                        // permission dialog is not shown beneath it.
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                        switch (sheetItemId) {
                            // Share and save only record the choice and ask for storage access;
                            // the work happens in onRequestPermissionsResult.
                            case R.id.photo_share:
                                share = 1;
                                RequestStoragePermission();
                                return true;
                            case R.id.photo_save:
                                download = true;
                                RequestStoragePermission();
                                return true;
                            case R.id.photo_link:
                                // Until the scrape finds the image there is no link to copy.
                                if (imageUrl == null)
                                    return true;
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newUri(getContentResolver(), "", Uri.parse(imageUrl));
                                if (clipboard != null) {
                                    clipboard.setPrimaryClip(clip);
                                }
                                Toasty.success(PhotoViewerTap.this, getString(R.string.content_copy_link_done), Toast.LENGTH_LONG, true).show();
                            // The copy-link case falls through into the empty default, and every
                            // sheet item ends by returning true.
                            default:
                        }
                        return true;
                    });
            menuSheetView.inflateMenu(R.menu.list_photo);
            // The blue-grey and red dark themes use drawer_back. Otherwise the sheet is black for
            // the dark theme, or when auto_night is on during night time, and white in all other
            // cases. Because && binds tighter than ||, theme "" with auto_night on at night gives
            // black.
            menuSheetView.setBackgroundColor(!blue && !mred ? ((night || prefs.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white)) : getResources().getColor(R.color.drawer_back));
            menuSheetView.updateMenu();
            bottomSheet.showWithSheetView(menuSheetView);
        }
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns false for every item, including the two handled above.
        return false;
    }

    private DownloadManager downloadManager;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the one sent by RequestStoragePermission. A pending share is
        // handled first and returns early, so a pending save waits for the next grant, as it does
        // while the scrape has not found the image yet.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (share == 1) {
                    shareImg();
                    return;
                }
                if (download && imageUrl != null) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
                    // The public Pictures directory is created if it is missing; if that fails,
                    // the save stops without a message and download stays true.
                    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    if (!folder.exists() && !folder.mkdirs())
                        return;
                    // The file is named after the URL's last path segment, so
                    // ".../p/123_n.jpg?x=1" becomes "123_n.jpg" because the query is not part of
                    // the path. requireNonNull throws when the URL has no path segment.
                    request.setDestinationUri(Uri.fromFile(new File(folder, Objects.requireNonNull(Uri.parse(imageUrl).getLastPathSegment()))));
                    request.setVisibleInDownloadsUi(true);
                    // The system notification shows progress and stays after completion.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    downloadManager.enqueue(request);
                    // The toast appears as soon as the request is queued, because DownloadManager
                    // carries out the transfer in the background.
                    Toasty.success(this, getString(R.string.download_complete), Toast.LENGTH_LONG, true).show();
                    download = false;
                }
            } else {
                // A denied share is dropped, so a later grant for a save runs the save.
                share = 0;
                Toasty.warning(this, getString(R.string.permission_denied), Toast.LENGTH_LONG, true).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        SwipeBackHelper.onDestroy(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also destroys any scraping WebView when the window detaches.
        if (webView != null)
            webView.destroy();
    }

    private void RequestStoragePermission() {
        // Code 1 is the request code that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new
                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private void shareImg() {
        shareTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {


                // insertImage writes the bitmap into the media store, titled with the URL's last
                // path segment. The returned string is parsed as the stream URI for the share
                // intent; it is null when the store refuses the image (no room, no access).
                String path = MediaStore.Images.Media.insertImage(getContentResolver(),
                        resource, Uri.parse(imageUrl).getLastPathSegment(), null);
                if (path == null) {
                    Toasty.error(PhotoViewerTap.this, getString(R.string.share_image_failed), Toast.LENGTH_LONG, true).show();
                    return;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.context_share_image)));
                Toasty.info(PhotoViewerTap.this, getString(R.string.context_share_image_progress), Toast.LENGTH_LONG, true).show();


            }
        };
        if (imageUrl != null) {
            // DiskCacheStrategy.NONE keeps this copy out of Glide's disk cache. Glide.with(this)
            // ties the request to this activity, so it is dropped if the activity is destroyed
            // first. With a null imageUrl no request is made, but share still becomes 2.
            Glide.with(this).asBitmap().load(imageUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(shareTarget);
        }
        // After this, a later grant skips the share branch and goes on to any pending save.
        share = 2;
    }

    @Override
    public void OnPhotoHtml(String html) {

    }

    @Override
    public void OnHtmlReceived(String html) {
        // Acts only on text containing "url(", such as a CSS style holding a background image. The
        // address is pulled out by ThemeUtils.processImageUrlFromStyleString.
        if (html.contains("url(")) {
            imageUrl = ThemeUtils.processImageUrlFromStyleString(html);
            try {
                // Load and the WebView teardown are posted to the main thread, where Glide's
                // into() and WebView calls must run.
                runOnUiThread(() -> {
                    Load();
                    // Destroying the WebView as soon as an image is found stops the script from
                    // being injected again.
                    destroyWebView();
                });
            } catch (Exception e) {
                e.printStackTrace();
                destroyWebView();
            }
        }
    }

    private void destroyWebView() {
        // Safe to call repeatedly, because the null check makes later calls do nothing.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fetchImage() {
        webView = new WebView(this);
        // Helpers applies the WebView settings the page needs before anything is loaded.
        Helpers.setUpWebViewSettings(PhotoViewerTap.this, webView.getSettings());
        webView.setWebViewClient(new PhotoFetcherClient());
        // Exposes the interface to page script as window.image, which the injected script calls
        // through handleImage.
        webView.addJavascriptInterface(new ImageInterface(this), "image");
        // A bare path is prefixed with the mobile site's https origin, so "/photo.php?fbid=1"
        // becomes that origin followed by "/photo.php?fbid=1".
        if (!pageUrl.contains("https://"))
            pageUrl = "https://m.facebook.com" + pageUrl;
        webView.loadUrl(pageUrl);


    }


    @Override
    public void onPause() {
        super.onPause();
        // When finishing, the scraper is torn down. Otherwise it is paused, and pauseTimers stops
        // JavaScript timers for every WebView in the process until onResume.
        if (isFinishing()) {
            destroyWebView();
        } else {
            if (webView != null) {
                webView.pauseTimers();
                webView.onPause();
            }
        }
    }

    /**
     * Runs the image lookup script against the page each time the WebView fetches a resource.
     */
    class PhotoFetcherClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            if (PhotoViewerTap.this.webView != null)
                PhotoViewerTap.this.webView.loadUrl("javascript: " +
                        "var img = document.querySelector(\"a[href*='.jpg']\");" +
                        "if (img != null){" +
                        "window.image.handleImage(img.getAttribute(\"href\"));" +
                        "} else {" +
                        "img = document.querySelector(\"i.img[data-sigil*='photo-image']\");" +
                        "if (img != null) {" +
                        "window.image.handleImage(img.getAttribute(\"style\"));" +
                        "}" +
                        "}");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Restarts the timers and page activity paused in onPause.
            webView.resumeTimers();
            webView.onResume();
        }
    }
}
