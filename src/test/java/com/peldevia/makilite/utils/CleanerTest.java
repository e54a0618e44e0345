/*
 * Checks that cleanAndDecodeUrl unwraps a redirect link to its u parameter and percent-decodes it,
 * including the space. It must drop the fbclid tracking parameter wherever it sits and leave an
 * ordinary address unchanged.
 */
package com.peldevia.makilite.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

    @Test
    public void unwrapsRedirectDecodesAndDropsTracking() {
        assertEquals("https://news.site/a b?id=2",
                Cleaner.INSTANCE.cleanAndDecodeUrl("https://l.facebook.com/l.php?u=https%3A%2F%2Fnews.site%2Fa%20b%3Fid%3D2%26fbclid%3DIw1&h=AT0"));
        assertEquals("https://site.org/p?b=2", Cleaner.INSTANCE.cleanAndDecodeUrl("https://site.org/p?fbclid=Iw1&b=2"));
        assertEquals("https://m.facebook.com/story.php?id=5", Cleaner.INSTANCE.cleanAndDecodeUrl("https://m.facebook.com/story.php?id=5"));
    }
}
