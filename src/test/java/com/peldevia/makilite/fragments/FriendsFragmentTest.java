/*
 * Robolectric tests for FriendsFragment, which is hosted in a plain AppCompatActivity through
 * host(). The tests check that its WebView loads the friend requests page only the first time the
 * fragment becomes visible. They also check which links stay inside the page, that a finished page
 * gets a script, and that the back key steps back through the page's history. The WebView is read
 * from the static FriendsFragment.mWebViewFriends after host() has built the view, and intents the
 * fragment starts are read from the stored activity.
 */
package com.peldevia.makilite.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    /**
     * The page loaded when the fragment is first shown; URLs under this prefix are kept in the
     * WebView.
     */
    private static final String REQUESTS = "https://m.facebook.com/friends/center/requests/";

    /**
     * Set by host() so tests can read the intents the fragment starts through it.
     */
    private AppCompatActivity activity;

    /**
     * commitNow attaches the fragment at once, so its view and WebView exist when this returns.
     */
    private FriendsFragment host() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FriendsFragment page = FriendsFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void requestsPageLoadsOnFirstShowOnly() {
        FriendsFragment page = host();
        ShadowWebView web = Shadows.shadowOf((WebView) FriendsFragment.mWebViewFriends);
        // Nothing is loaded while the fragment has not yet been marked visible.
        assertNull(web.getLastLoadedUrl());

        page.setUserVisibleHint(true);
        assertEquals(REQUESTS, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("Downloader"));

        // After the user moves elsewhere, hiding and then showing the fragment again must not
        // reload the requests page; the last URL stays "other".
        FriendsFragment.mWebViewFriends.loadUrl("https://m.facebook.com/other");
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals("https://m.facebook.com/other", web.getLastLoadedUrl());
        // Hiding the fragment also paused the WebView.
        assertTrue(web.wasOnPauseCalled());
    }

    @Test
    public void otherLinksOpenInACustomTabAndScriptsAreInjected() {
        FriendsFragment page = host();
        WebView web = FriendsFragment.mWebViewFriends;
        // A request-list URL returns false and loads in place, while a profile link returns true
        // and goes out as an ACTION_VIEW intent.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, REQUESTS + "list-friend-requests/?ref=1"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://m.facebook.com/profile.php?id=4"));
        Intent tab = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://m.facebook.com/profile.php?id=4", tab.getDataString());
        // Nothing loads in the page, so its spinner does not run
        assertFalse(page.mPullToRefresh.isRefreshing());

        // Only the fact that some script was evaluated on page finish is checked, not what it
        // contains.
        web.getWebViewClient().onPageFinished(web, REQUESTS);
        assertNotNull(Shadows.shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void backStepsBackInThePage() throws Exception {
        host();
        WebView web = FriendsFragment.mWebViewFriends;
        web.loadUrl("https://m.facebook.com/profile.php?id=4");
        Shadows.shadowOf(web).setCanGoBack(true);
        // The page's own key listener (WebView hands key events to its engine, absent here).
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(web);
        Field onKey = listeners.getClass().getDeclaredField("mOnKeyListener");
        onKey.setAccessible(true);
        View.OnKeyListener listener = (View.OnKeyListener) onKey.get(listeners);
        // With canGoBack set to true, a back key-up is consumed and calls goBack exactly once.
        assertTrue(listener.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, Shadows.shadowOf(web).getGoBackInvocations());
    }
}
