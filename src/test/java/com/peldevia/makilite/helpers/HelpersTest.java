/*
 * Robolectric tests for two static helpers: decodeImg, which unescapes image URLs, and getCookie,
 * which reads the user id from the WebView cookie store.
 */
package com.peldevia.makilite.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void decodeImgUnescapesCssAndHtmlEscapes() {
        // The input holds CSS hex escapes (each ended by a space), backslash-escaped slashes and
        // an HTML &amp;; the expected URL shows every one of them turned back into its plain
        // character.
        assertEquals("https://scontent.example/v/p.jpg?oh=ab&oe=5F",
                Helpers.decodeImg("https\\3a \\/\\/scontent.example\\/v\\/p.jpg?oh\\3d ab&amp;oe\\3d 5F"));
    }

    @Test
    public void getCookieReadsTheUserIdCookie() {
        // Returns null while no cookie is set; once two cookies exist for the site, only the
        // c_user value comes back.
        assertNull(Helpers.getCookie());
        CookieManager.getInstance().setCookie("https://m.facebook.com", "datr=xyz");
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=100042");
        assertEquals("100042", Helpers.getCookie());
    }
}
