/*
 * Robolectric tests for HomeFragment, the news feed inside MainActivity. feed() writes the
 * settings first, builds the activity and runs the main looper, and the tests then call the static
 * WebView's client directly. A call to route() shows where a link goes: the browser, an app's own
 * intent, one of the viewer activities, or the feed itself. The last tests cover script injection,
 * fetching a gif page over real HTTP, retry after an error, and reloading from the top.
 */
package com.peldevia.makilite.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peldevia.makibase.activities.MainActivity;
import com.peldevia.makilite.activities.Photo;
import com.peldevia.makilite.activities.PhotoViewer;
import com.peldevia.makilite.activities.PhotoViewerTap;
import com.peldevia.makilite.activities.SocialsOpenActivity;
import com.peldevia.makilite.materialfbook.JavaScriptInterfaces;
import com.peldevia.makilite.utils.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The app's default preferences; each test writes them before feed() so the activity sees the
     * settings when it is built.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity activity;

    private HomeFragment feed() {
        // Every test writes this flag before building MainActivity.
        prefs.edit().putBoolean("activity_intro_testing", false).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup so newsFeedFragment and its WebView are ready.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity.newsFeedFragment;
    }

    private static WebViewClient client() {
        return Shadows.shadowOf((WebView) HomeFragment.mWebViewHome).getWebViewClient();
    }

    /**
     * True means the fragment took over the URL; false lets the WebView load it as a normal page.
     */
    private boolean route(String url) {
        return client().shouldOverrideUrlLoading(HomeFragment.mWebViewHome, url);
    }

    /**
     * Returns the next recorded intent, or null when nothing more was started.
     */
    private Intent started() {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newsFeedLoadsTheChosenOrderWithBothBridges() {
        // With news_settings set to true, the feed opens with sk=h_nor; the reload test at the
        // end, which leaves it unset, expects sk=h_chr.
        prefs.edit().putBoolean("news_settings", true).apply();
        feed();
        assertEquals("https://m.facebook.com/home.php?sk=h_nor&refid=8", Shadows.shadowOf((WebView) HomeFragment.mWebViewHome).getLastLoadedUrl());
        assertTrue(Shadows.shadowOf((WebView) HomeFragment.mWebViewHome).getJavascriptInterface("android") instanceof JavaScriptInterfaces);
        assertNotNull(Shadows.shadowOf((WebView) HomeFragment.mWebViewHome).getJavascriptInterface("Downloader"));
    }

    @Test
    public void blockedKeywordsHidePostsAndFullSizePhotosOpenTheViewer() {
        PreferencesUtility.savePostKeywords(new ArrayList<>(Arrays.asList("spoiler")), RuntimeEnvironment.getApplication(), "post_blocked_keywords");
        prefs.edit().putBoolean("disable_videos", true).apply();
        HomeFragment page = feed();
        // cssInject is set by hand instead of being reached through page loads, and the script
        // checked below is evaluated from that state.
        page.cssInject = 5;
        client().onLoadResource(HomeFragment.mWebViewHome, "https://m.facebook.com/x.js");
        String script = Shadows.shadowOf((WebView) HomeFragment.mWebViewHome).getLastEvaluatedJavascript();
        // The saved keywords are written into the script as a quoted array, and posts that match
        // are hidden by setting their parent's display to none.
        assertTrue(script.contains("var searchText = [\"spoiler\"];"));
        assertTrue(script.contains("parentNode.style.display = 'none'"));

        // Loading a full-size photo resource starts PhotoViewerTap with the resource URL in its
        // "url" extra.
        client().onLoadResource(HomeFragment.mWebViewHome, "https://m.facebook.com/photo/view_full_size/?fbid=1");
        Intent viewer = started();
        assertEquals(PhotoViewerTap.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://m.facebook.com/photo/view_full_size/?fbid=1", viewer.getStringExtra("url"));
    }

    @Test
    public void linksGoToTheSystemTheBrowserOrTheViewers() {
        feed();
        assertTrue(route("market://details?id=a.b"));
        assertEquals("market://details?id=a.b", started().getDataString());
        // A link that no app on the device opens leaves the feed as it is
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, a start that no activity resolves does not go through, yet the
        // link still counts as handled.
        assertTrue(route("tel:5550100"));
        assertNull(started());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Short chat links go to SocialsOpenActivity with the URL as their data.
        assertTrue(route("https://m.me/someone"));
        Intent chat = started();
        assertEquals(SocialsOpenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("https://m.me/someone", chat.getDataString());

        // A URL ending in an image extension opens PhotoViewer rather than the browser.
        assertTrue(route("https://example.com/cat.jpg"));
        Intent photo = started();
        assertEquals(PhotoViewer.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://example.com/cat.jpg", photo.getStringExtra("url"));

        // Story pages on the mobile site return false and load inside the feed.
        assertFalse(route("https://m.facebook.com/story.php?id=1"));
        assertNull(started());

        assertTrue(route("https://l.facebook.com/l.php?u=https%3A%2F%2Fexample.com%2Fpage"));
        Intent outside = started();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/page", outside.getDataString());
    }

    @Test
    public void gifsAndInAppLinksFollowTheSettings() throws Exception {
        // play_gifs sends .gif links to Photo in its "link" extra; with the other two flags on, an
        // ordinary outside link opens in SocialsOpenActivity.
        prefs.edit().putBoolean("play_gifs", true).putBoolean("allow_inside", true).putBoolean("allow_article", true).apply();
        feed();
        assertTrue(route("https://example.com/fun.gif"));
        Intent gif = started();
        assertEquals(Photo.class.getName(), gif.getComponent().getClassName());
        assertEquals("https://example.com/fun.gif", gif.getStringExtra("link"));

        // A gif page is fetched first, and the picture it holds opens
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 binds a free local port, and the page holds an image with a protocol-relative
        // src, which the expected link turns into https.
        server.createContext("/", page -> {
            byte[] html = "<div class=post-image><img src=//i.imgur.com/cat.gif></div>".getBytes();
            page.getResponseHeaders().add("Content-Type", "text/html");
            page.sendResponseHeaders(200, html.length);
            page.getResponseBody().write(html);
            page.close();
        });
        server.start();
        // The "/imgur/" path makes the fragment fetch the page in the background and only later
        // start Photo, so no intent exists yet.
        assertTrue(route("http://127.0.0.1:" + server.getAddress().getPort() + "/imgur/cat"));
        Intent fetched = null;
        // Polls for up to 100 × 50 ms = 5 s, running the main looper each time so the result
        // posted back from the fetch can start the activity.
        for (int i = 0; i < 100 && fetched == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            fetched = started();
        }
        // The server is stopped before the assertions, so a failing check does not leave it bound.
        server.stop(0);
        assertEquals(Photo.class.getName(), fetched.getComponent().getClassName());
        assertEquals("https://i.imgur.com/cat.gif", fetched.getStringExtra("link"));

        assertTrue(route("https://example.com/news"));
        Intent article = started();
        assertEquals(SocialsOpenActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://example.com/news", article.getDataString());
    }

    @Test
    public void aFailedLoadIsRetriedOnceThenTheFeedGivesWay() {
        feed();
        WebView web = HomeFragment.mWebViewHome;
        // The first error reloads the same URL and keeps the WebView visible; the second error for
        // it hides the WebView.
        client().onReceivedError(web, -2, "offline", "https://m.facebook.com/home.php");
        assertEquals("https://m.facebook.com/home.php", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        client().onReceivedError(web, -2, "offline", "https://m.facebook.com/home.php");
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void reTapAtTheTopReloadsTheFeed() {
        HomeFragment page = feed();
        // After moving off the feed, scrollToTop loads the feed URL again, with sk=h_chr because
        // news_settings is unset in this test.
        HomeFragment.mWebViewHome.loadUrl("https://m.facebook.com/story.php?id=1");
        page.scrollToTop();
        assertEquals("https://m.facebook.com/home.php?sk=h_chr&refid=8", Shadows.shadowOf((WebView) HomeFragment.mWebViewHome).getLastLoadedUrl());
    }
}
