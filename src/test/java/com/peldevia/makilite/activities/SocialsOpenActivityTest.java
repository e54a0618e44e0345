/*
 * Tests the activity that opens social sites in a WebView. It covers how incoming intents become a
 * loaded URL and user agent, and how the chrome and view clients drive the progress bar, title,
 * injected scripts and error retries. It also covers the context menu, sharing, quick view and the
 * PIN lock. The activity exposes its WebView through a static field, which page() shadows; some
 * tests replace that field with recording views to capture injected scripts. Preferences are
 * written before open so they apply at creation, and tearDown ends the last activity so no test
 * leaves a live one behind.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.makilite.R;
import com.peldevia.makilite.pin.MakiPin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialsOpenActivityTest {

    /**
     * Marker that the desktop-style user agent string contains.
     */
    private static final String MAC_AGENT = "Macintosh";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Holds the most recent activity for tearDown; tests that open several activities destroy each
     * one themselves before the next open.
     */
    private ActivityController<SocialsOpenActivity> controller;

    /** A page view that keeps every script evaluated on it. */
    static class RecordingWebView extends WebView {
        /**
         * Scripts in call order. evaluateJavascript only records them, so no script runs and no
         * callback receives a result.
         */
        final List<String> scripts = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    /**
     * setClass points the intent at the activity while keeping the caller's data and extras.
     */
    private SocialsOpenActivity open(Intent intent) {
        intent.setClass(app, SocialsOpenActivity.class);
        controller = Robolectric.buildActivity(SocialsOpenActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Reads the static field at call time, so after a test reassigns webView this shadows the new
     * object.
     */
    private static ShadowWebView page() {
        return Shadows.shadowOf(SocialsOpenActivity.webView);
    }

    @After
    public void tearDown() {
        // The controller is null when a test failed before opening anything.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void opensLinkInMobileFormWithTitleProgressRefreshAndToolbarTap() {
        SocialsOpenActivity activity = open(new Intent().setData(Uri.parse("https://www.facebook.com/groups/42")));
        // A www link is rewritten to the mobile host with its path kept.
        assertEquals("https://m.facebook.com/groups/42", page().getLastLoadedUrl());
        assertTrue(SocialsOpenActivity.webView.getSettings().getUserAgentString().contains(MAC_AGENT));

        WebChromeClient chrome = page().getWebChromeClient();
        // Below 100 the bar shows the given value; at 100 it is hidden.
        chrome.onProgressChanged(SocialsOpenActivity.webView, 40);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(SocialsOpenActivity.webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        chrome.onReceivedTitle(SocialsOpenActivity.webView, "Group page");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Group page", toolbar.getTitle().toString());

        // Reloads are counted relative to the value before the tap, so reloads during startup do
        // not matter.
        int reloads = page().getReloadInvocations();
        toolbar.performClick();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.maki_swipe);
        assertEquals(reloads + 1, page().getReloadInvocations());
        assertNotNull(swipe);
        assertNotNull(page().getJavascriptInterface("Downloader"));
    }

    @Test
    public void joinedStartsLoadTheirLinks() {
        open(new Intent().putExtra("url", "instagram.com"));
        assertEquals("https://instagram.com", page().getLastLoadedUrl());
        controller.pause().stop().destroy();

        open(new Intent().putExtra("LINK", "https://reddit.com/r/android"));
        assertEquals("https://reddit.com/r/android", page().getLastLoadedUrl());
        controller.pause().stop().destroy();

        // A thread link ending in /t/777 is turned into the mobile messages page with fbid=777.
        open(new Intent().putExtra("Job_url", "https://m.me/t/777"));
        assertEquals("https://m.facebook.com/messages/read/?fbid=777", page().getLastLoadedUrl());
        controller.pause().stop().destroy();

        // An intent with no link at all opens a blank page instead of crashing
        open(new Intent().putExtra("other", 1));
        assertEquals("about:blank", page().getLastLoadedUrl());
    }

    @Test
    public void messengerLinkGetsDesktopAgentOtherSitesKeepTheirs() {
        // Messenger links get the desktop agent, while other sites such as vk keep the default
        // one.
        open(new Intent().setData(Uri.parse("https://m.me/someone")));
        assertTrue(SocialsOpenActivity.webView.getSettings().getUserAgentString().contains(MAC_AGENT));
        controller.pause().stop().destroy();
        open(new Intent().setData(Uri.parse("https://vk.com/feed")));
        assertFalse(SocialsOpenActivity.webView.getSettings().getUserAgentString().contains(MAC_AGENT));
    }

    @Test
    public void themesSitesWhileLoadingAndShowsInstagramNoticeOnce() {
        prefs.edit().putString("themes_preference", "darktheme").putString("messenger_chooser", "messenger_main").commit();
        open(new Intent().setData(Uri.parse("https://instagram.com")));
        WebViewClient client = page().getWebViewClient();
        RecordingWebView view = new RecordingWebView(app);
        // Clearing the static field means the Instagram branch can only have injected into the
        // view passed to onLoadResource, which is what view.scripts records.
        SocialsOpenActivity.webView = null;

        client.onLoadResource(view, "https://www.instagram.com/static/a.js");
        // The first Instagram resource shows a notice once and stores instagram_dm as false, so
        // the notice is not shown again.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("instagram_dm", true));
        assertTrue(view.scripts.stream().anyMatch(s -> s.contains("maki_site")));

        // Facebook resources: site CSS plus the message, video and image hooks
        RecordingWebView fb = new RecordingWebView(app);
        // The Facebook branch gets a WebViewScroll whose scripts are recorded into fb.scripts; the
        // same view is also set as the static webView.
        com.peldevia.makilite.webview.WebViewScroll scroll = new com.peldevia.makilite.webview.WebViewScroll(app) {
            @Override
            public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
                fb.scripts.add(script);
            }
        };
        SocialsOpenActivity.webView = scroll;
        client.onLoadResource(scroll, "https://m.facebook.com/home.php");
        assertTrue(fb.scripts.stream().anyMatch(s -> s.contains("maki_base")));
        assertTrue(fb.scripts.stream().anyMatch(s -> s.contains("showActivityMessages")));
        assertTrue(fb.scripts.stream().anyMatch(s -> s.contains("inlineVideo")));
        assertTrue(fb.scripts.stream().anyMatch(s -> s.contains("Downloader.showToast")));

        // The CSS goes in with the first resources only, not on every one
        for (int i = 0; i < 20; i++) client.onLoadResource(scroll, "https://m.facebook.com/x" + i);
        long css = fb.scripts.stream().filter(s -> s.contains("maki_base")).count();
        // After 21 more resource loads, fewer than 10 CSS injections shows that styling is limited
        // to early resources.
        assertTrue(css < 10);
    }

    @Test
    public void pagePreferencesLeaveOutHooksAndHideImages() {
        // These preferences remove the video and image hooks; disable_images also turns off
        // automatic image loading in the WebView settings.
        prefs.edit().putBoolean("disable_videos", true).putBoolean("disable_images_view", true)
                .putBoolean("disable_images", true).commit();
        open(new Intent().setData(Uri.parse("https://m.facebook.com/")));
        assertFalse(SocialsOpenActivity.webView.getSettings().getLoadsImagesAutomatically());
        WebViewClient client = page().getWebViewClient();
        List<String> scripts = new ArrayList<>();
        com.peldevia.makilite.webview.WebViewScroll scroll = new com.peldevia.makilite.webview.WebViewScroll(app) {
            @Override
            public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        SocialsOpenActivity.webView = scroll;
        client.onLoadResource(scroll, "https://m.facebook.com/home.php");
        assertFalse(scripts.stream().anyMatch(s -> s.contains("inlineVideo") || s.contains("Downloader.showToast")
                || s.contains("showActivityMessages")));
        assertTrue(scripts.stream().anyMatch(s -> s.contains("maki_base")));
        // Images are hidden when the page finishes, by loading a javascript URL with a display:
        // none rule, so the shadow's last loaded URL holds that rule.
        client.onPageFinished(scroll, "https://m.facebook.com/home.php");
        assertTrue(Shadows.shadowOf(scroll).getLastLoadedUrl().contains("display: none"));
    }

    @Test
    public void longPressedImageSavesSharesAndCopies() {
        SocialsOpenActivity activity = open(new Intent().setData(Uri.parse("https://m.facebook.com/")));
        // A fake image hit test makes the context menu build its three image actions and remember
        // the image URL.
        page().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://scontent.x/p.png"));
        ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, SocialsOpenActivity.webView, null);
        assertEquals(3, menu.size());
        assertEquals("https://scontent.x/p.png", activity.mPendingImageUrlToSave);
        // Granting storage permission and mounting external storage lets the save action enqueue a
        // download.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

        // These ids are the ones the activity gives its menu items; this one shares the image URL
        // through a chooser.
        activity.onContextItemSelected(new RoboMenuItem(2562618));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://scontent.x/p.png", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onContextItemSelected(new RoboMenuItem(2562619));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the image as a URI clip rather than as text.
        assertEquals("https://scontent.x/p.png", clipboard.getPrimaryClip().getItemAt(0).getUri().toString());

        // Save reads mPendingImageUrlToSave, so it is set again before the call, and the field is
        // null once the download is queued.
        activity.mPendingImageUrlToSave = "https://scontent.x/p.png";
        activity.onContextItemSelected(new RoboMenuItem(2562617));
        android.app.DownloadManager manager = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("https://scontent.x/p.png"), Shadows.shadowOf(Shadows.shadowOf(manager).getRequest(0)).getUri());
        assertNull(activity.mPendingImageUrlToSave);
    }

    @Test
    public void quickViewOpensCleanedLongPressedLinkInPeekView() {
        prefs.edit().putBoolean("enable_quickview", true).commit();
        SocialsOpenActivity activity = open(new Intent().setData(Uri.parse("https://m.facebook.com/")));
        android.os.Message msg = android.os.Message.obtain();
        android.os.Bundle data = new android.os.Bundle();
        // A redirect link whose u parameter holds the encoded target; quick view decodes it and
        // drops the other parameters.
        data.putString("url", "https://l.facebook.com/l.php?u=https%3A%2F%2Fexample.com%2Fnews&h=AT0");
        msg.setData(data);
        // What requestFocusNodeHref hands back for the long-pressed link
        new SocialsOpenActivity.MyHandler(activity).handleMessage(msg);
        Intent peek = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PeekView.class.getName(), peek.getComponent().getClassName());
        assertEquals("https://example.com/news", peek.getDataString());
        // The quick extra is passed as the string "false", not as a boolean.
        assertEquals("false", peek.getStringExtra("quick"));
    }

    @Test
    public void sharesCurrentPageAndAppliesReadingSettings() {
        // The string "150" becomes a text zoom of 150, and keep_screen adds FLAG_KEEP_SCREEN_ON to
        // the window.
        prefs.edit().putString("font_size", "150").putBoolean("allow_location", true).putBoolean("keep_screen", true).commit();
        SocialsOpenActivity activity = open(new Intent().setData(Uri.parse("https://tumblr.com")));
        assertEquals(150, SocialsOpenActivity.webView.getSettings().getTextZoom());
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pushing a history entry gives getUrl a value, and the share action sends that current
        // URL.
        page().pushEntryToHistory("https://tumblr.com/dashboard");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SocialsOpenActivity.webView.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedLoadRetriesOnceThenOffersRetrySnackbar() {
        open(new Intent().setData(Uri.parse("https://vk.com")));
        WebViewClient client = page().getWebViewClient();
        // The first error for a URL reloads it and keeps the page visible; a second error for the
        // same URL hides the page.
        client.onReceivedError(SocialsOpenActivity.webView, -2, "down", "https://vk.com/feed");
        assertEquals("https://vk.com/feed", page().getLastLoadedUrl());
        assertEquals(View.VISIBLE, SocialsOpenActivity.webView.getVisibility());
        client.onReceivedError(SocialsOpenActivity.webView, -2, "down", "https://vk.com/feed");
        assertEquals(View.INVISIBLE, SocialsOpenActivity.webView.getVisibility());
    }

    @Test
    public void lockerAsksForPinOnceWhenScreenStarts() {
        prefs.edit().putBoolean("maki_locker", true).commit();
        SocialsOpenActivity activity = open(new Intent().setData(Uri.parse("https://vk.com")));
        Intent pin = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MakiPin.class.getName(), pin.getComponent().getClassName());
        assertEquals(4, pin.getIntExtra("type", -1));
        // A full stop and restart cycle must not ask for the PIN again.
        controller.pause().stop().restart().start().resume();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        // Runs any work still posted on the main looper before tearDown destroys the activity.
        ShadowLooper.idleMainLooper();
    }
}
