/*
 * Launches the quick-view activity with a URL as intent data and a quick flag passed as the string
 * true or false. It then checks what the WebView loads, how the window is sized and dimmed, the
 * site sheet shown in quick mode and how the WebViewClient routes links. page() reaches the
 * Robolectric shadow of the WebView, which records the last URL loaded and the client that was
 * set. find() searches a view tree for a TextView with exactly the given text, so sheet entries
 * are reached through their string resources.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PeekViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private PeekView peek(String url, String quick) {
        // quick is a String extra, not a boolean.
        Intent intent = new Intent(app, PeekView.class).setData(Uri.parse(url)).putExtra("quick", quick);
        return Robolectric.buildActivity(PeekView.class, intent).setup().get();
    }

    private static ShadowWebView page(PeekView view) {
        return Shadows.shadowOf((WebView) view.findViewById(R.id.peek_webview));
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void showsLinkInDimmedWindowAtNinetyPercentWithCloseButton() {
        // The data joins the site's mobile host to a full link; only the part after the host must
        // be loaded.
        PeekView view = peek("https://m.facebook.comhttps://example.com/a", "false");
        assertEquals("https://example.com/a", page(view).getLastLoadedUrl());
        WindowManager.LayoutParams attrs = view.getWindow().getAttributes();
        Point size = new Point();
        view.getWindowManager().getDefaultDisplay().getSize(size);
        // Width and height are 90% of the display, truncated by the int cast: a 480-pixel width
        // gives 432.
        assertEquals((int) (size.x * 0.9), attrs.width);
        assertEquals((int) (size.y * 0.9), attrs.height);
        // The window dims what lies behind it, by an amount of 0.4.
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.4f, attrs.dimAmount, 0.001f);
        // With quick set to false, the site switch button stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.socialsFAB).getVisibility());
        view.findViewById(R.id.closeFAB).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void userAgentFollowsTheLinkShown() {
        PeekView fb = peek("https://m.facebook.com/story.php?id=1", "false");
        // A link on the site's mobile host must get an agent string containing Chrome/41, and any
        // other host one containing Focus.
        assertTrue(((WebView) fb.findViewById(R.id.peek_webview)).getSettings().getUserAgentString().contains("Chrome/41"));
        PeekView other = peek("https://example.com/", "false");
        assertTrue(((WebView) other.findViewById(R.id.peek_webview)).getSettings().getUserAgentString().contains("Focus"));
    }

    @Test
    public void quickModeSwitchesSitesFromSheetHidingChosenOnes() {
        // twitter_hide, set before launch, must leave that entry out of the sheet.
        prefs.edit().putBoolean("twitter_hide", true).commit();
        PeekView view = peek("https://m.facebook.com/", "true");
        assertEquals(View.VISIBLE, view.findViewById(R.id.socialsFAB).getVisibility());
        view.findViewById(R.id.socialsFAB).performClick();
        BottomSheetLayout sheet = view.findViewById(R.id.bottomsheet);
        assertTrue(sheet.isSheetShowing());
        assertNull(find(sheet, view.getString(R.string.twitter)));
        // Choosing an entry loads that site's home URL and hides the sheet.
        find(sheet, view.getString(R.string.reddit)).performClick();
        assertEquals("https://reddit.com", page(view).getLastLoadedUrl());
        assertFalse(sheet.isSheetShowing());
    }

    @Test
    public void exitFromSheetAsksFirstOrClosesWhenSetSo() {
        PeekView view = peek("https://m.facebook.com/", "true");
        view.findViewById(R.id.socialsFAB).performClick();
        find(view.findViewById(R.id.bottomsheet), view.getString(R.string.exit)).performClick();
        // By default the exit entry shows a dialog and leaves the activity running.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(view.isFinishing());

        // With enable_exit false, a fresh activity finishes at once from the same entry.
        prefs.edit().putBoolean("enable_exit", false).commit();
        PeekView direct = peek("https://m.facebook.com/", "true");
        direct.findViewById(R.id.socialsFAB).performClick();
        find(direct.findViewById(R.id.bottomsheet), direct.getString(R.string.exit)).performClick();
        assertTrue(direct.isFinishing());
    }

    @Test
    public void routesAppLinksToSystemAndMessengerToBrowser() {
        PeekView view = peek("https://m.facebook.com/", "false");
        WebViewClient client = page(view).getWebViewClient();
        WebView web = view.findViewById(R.id.peek_webview);

        // false lets the WebView load the redirect link itself; true means the client has handled
        // the URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://l.facebook.com/l.php?u=https%3A%2F%2Fnews.site%2F1"));
        // A messenger link is handed to SocialsOpenActivity with the URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://m.me/friend"));
        Intent messenger = Shadows.shadowOf(view).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), messenger.getComponent().getClassName());
        assertEquals("https://m.me/friend", messenger.getDataString());

        // Other schemes go to the system as ACTION_VIEW, which the test reads from the
        // application's record of started activities, and the quick view finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.c"));
        Intent mail = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());
        assertTrue(view.isFinishing());

        // No app for the link: the quick view stays
        PeekView stays = peek("https://m.facebook.com/", "false");
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // nothing resolves, so the market link finds no app; the client still reports the URL as
        // handled.
        Shadows.shadowOf(app).checkActivities(true);
        assertTrue(page(stays).getWebViewClient().shouldOverrideUrlLoading(stays.findViewById(R.id.peek_webview), "market://details?id=none"));
        assertFalse(stays.isFinishing());
    }
}
