/*
 * Checks two address helpers in Methods. convertToMobile rewrites desktop, web and messenger
 * addresses to the mobile host over https. fixMultipleSet keeps only the last address when two are
 * glued together.
 */
package com.peldevia.makilite.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MethodsTest {

    @Test
    public void convertsDesktopAndMessengerLinksToMobileForm() {
        // Both http and www become the https mobile host; path and query are kept.
        assertEquals("https://m.facebook.com/groups/1?ref=x", Methods.convertToMobile("http://www.facebook.com/groups/1?ref=x"));
        assertEquals("https://m.facebook.com/", Methods.convertToMobile("https://web.facebook.com/"));
        // A messenger thread's id moves into a messages read query as fbid, and the trailing slash
        // is dropped.
        assertEquals("https://m.facebook.com/messages/read/?fbid=123", Methods.convertToMobile("https://www.messenger.com/t/123/"));
        assertEquals("https://mobile.twitter.com/home", Methods.convertToMobile("https://twitter.com/home"));
        // Already mobile, other sites and m.me profiles stay as they are
        assertEquals("https://m.facebook.com/a", Methods.convertToMobile("https://m.facebook.com/a"));
        assertEquals("https://m.me/someone", Methods.convertToMobile("https://m.me/someone"));
        // A null input yields about:blank instead of throwing.
        assertEquals("about:blank", Methods.convertToMobile(null));
    }

    @Test
    public void cutsGluedPrefixBackToLastAddress() {
        // Cuts at the last scheme, so whichever of http or https follows the prefix is kept.
        assertEquals("https://site.org/x?y=1", Methods.fixMultipleSet("https://m.facebook.comhttps://site.org/x?y=1"));
        assertEquals("http://a.b/", Methods.fixMultipleSet("https://m.facebook.comhttp://a.b/"));
        assertEquals("https://m.facebook.com/a", Methods.fixMultipleSet("https://m.facebook.com/a"));
    }
}
