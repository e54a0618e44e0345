/*
 * Robolectric tests of SocialFragment, the notifications page, and MessengerFragment, the messages
 * list. Each loads its start URL on creation and injects a link-handling script when a page
 * finishes. SocialFragment also reloads when its tab is tapped again and passes back presses to
 * its web view's history.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

    @Test
    public void notificationsPageLoadsAndHandsItsLinksToTheApp() {
        SocialFragment page = MessengerFragment2Test.host(new SocialFragment());
        ShadowWebView web = Shadows.shadowOf((WebView) page.webView);
        assertEquals("https://m.facebook.com/notifications.php", web.getLastLoadedUrl());
        // The page exposes a JavaScript interface named Downloader, which the injected scripts
        // call.
        assertNotNull(web.getJavascriptInterface("Downloader"));

        // Finishing a page injects a script that makes tapped links absolute and sends them to
        // Downloader.showActivity. It also stops the refresh spinner.
        page.webView.getWebViewClient().onPageFinished(page.webView, "https://m.facebook.com/notifications.php");
        assertTrue(web.getLastEvaluatedJavascript().contains("Downloader.showActivity(\"https://m.facebook.com\" + targetElementLinks)"));
        assertFalse(page.refreshLayout.isRefreshing());
    }

    @Test
    public void reTapReloadsAtTheTopAndBackStaysWhenThereIsNoHistory() {
        SocialFragment page = MessengerFragment2Test.host(new SocialFragment());
        page.webView.loadUrl("https://m.facebook.com/other");
        // scrollToTop reloads the start page even when another page is showing.
        page.scrollToTop();
        assertEquals("https://m.facebook.com/notifications.php", Shadows.shadowOf((WebView) page.webView).getLastLoadedUrl());
        // With no history the back press is not consumed, so the activity handles it.
        assertFalse(page.handleBackPress());

        Shadows.shadowOf((WebView) page.webView).setCanGoBack(true);
        // Once the web view can go back, the fragment consumes the press.
        assertTrue(page.handleBackPress());
    }

    @Test
    public void messagesPageLoadsTheMessagesListWithItsScripts() {
        MessengerFragment page = MessengerFragment2Test.host(new MessengerFragment());
        ShadowWebView web = Shadows.shadowOf((WebView) page.webView);
        assertEquals("https://m.facebook.com/messages/", web.getLastLoadedUrl());
        page.webView.getWebViewClient().onPageFinished(page.webView, "https://m.facebook.com/messages/");
        // The messages script passes links on unchanged through showActivityMessages, with no
        // origin prefix.
        assertTrue(web.getLastEvaluatedJavascript().contains("Downloader.showActivityMessages(targetElementLinks)"));
    }
}
