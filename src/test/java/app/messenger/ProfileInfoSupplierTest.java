/*
 * Plain JUnit test of ProfileInfoSupplier.parse. The name comes from the page title with its
 * suffix cut, and the picture comes from the profile image's inline style. When that image is
 * missing, the picture falls back to a graph URL built from the id argument.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.messenger.core.models.ProfileInfo;

import org.junit.Test;

public class ProfileInfoSupplierTest {

    @Test
    public void profileIsReadFromThePageElseTheGraphPictureIsUsed() {
        ProfileInfo info = ProfileInfoSupplier.parse("<html><head><title>Ann Lee | Facebook</title></head><body>"
                + "<i class=\"profpic img\" style=\"background-image: url('https\\3a //x.fbcdn.net/a.jpg?x=1&amp;y=2')\"></i></body></html>", "7");
        assertEquals("Ann Lee", info.name);
        // The parsed URL still has CSS and HTML escapes. ProfileInfoHandler turns the escaped
        // colon and &amp; back into plain characters.
        assertEquals("https://x.fbcdn.net/a.jpg?x=1&y=2", ProfileInfoHandler.INSTANCE.apply(info).pictureUrl);

        info = ProfileInfoSupplier.parse("<html><head><title>Ann Lee</title></head><body></body></html>", "7");
        assertEquals("https://graph.facebook.com/7/picture?type=large", info.pictureUrl);
        // No cover is found on the page, so coverUrl stays null.
        assertNull(info.coverUrl);
    }
}
