/*
 * Drives the photo viewer through its menu: tap() opens the photo menu and clicks a sheet entry by
 * its string. Actions that need storage continue only after onRequestPermissionsResult is called
 * with request code 1 and a granted result. A viewer opened with url has its image link at once;
 * one opened with page must first receive the page's HTML through OnHtmlReceived, which sets
 * imageUrl on the main thread and replaces the image shown. Sharing goes through shareTarget,
 * whose onResourceReady takes the loaded bitmap and writes it to the media store before starting a
 * chooser.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.handlers.ShareImageTarget;

import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTapTest {
    private static final String URL = "https://example.com/pics/dog.jpg";

    private PhotoViewerTap open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerTap.class).putExtra(extra, value);
        return Robolectric.buildActivity(PhotoViewerTap.class, intent).setup().get();
    }

    private static void tap(PhotoViewerTap viewer, int item) {
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.photo_menu));
        PhotoViewerTest.clickSheetItem(viewer, viewer.getString(item));
    }

    /**
     * One granted result, matching a single requested permission.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};

    @Test
    public void copyLinkPutsTheImageUrlOnTheClipboard() {
        PhotoViewerTap viewer = open("url", URL);
        tap(viewer, R.string.copy_link);
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is stored as a URI clip item, not as text.
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getUri().toString());
    }

    @Test
    public void saveQueuesADownloadIntoPictures() {
        PhotoViewerTap viewer = open("url", URL);
        tap(viewer, R.string.save_img);
        // The download is queued only after the grant.
        viewer.onRequestPermissionsResult(1, new String[0], GRANTED);
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = Shadows.shadowOf(downloads).getRequest(0);
        Uri destination = Shadows.shadowOf(request).getDestination();
        // The saved file keeps the URL's last segment, dog.jpg, inside the Pictures directory.
        assertTrue(destination.getPath().endsWith(Environment.DIRECTORY_PICTURES + "/dog.jpg"));
    }

    @Test
    public void shareSendsTheImageThroughTheMediaStore() {
        PhotoViewerTap viewer = open("url", URL);
        tap(viewer, R.string.share);
        viewer.onRequestPermissionsResult(1, new String[0], GRANTED);
        // A 4 by 4 bitmap is passed in as the loaded image; the activity then starts a chooser
        // whose wrapped EXTRA_INTENT is the send.
        viewer.shareTarget.onResourceReady(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        Intent share = Shadows.shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
    }

    @Test
    public void aShareTheFullMediaStoreRefusesStartsNoChooser() {
        PhotoViewerTap viewer = open("url", URL);
        ShadowContentResolver resolver = Shadows.shadowOf(viewer.getContentResolver());
        // Suppliers for media-store ids 1 and 2 cover both share attempts below: each stream's
        // write calls close, and close throws the out-of-space IOException.
        for (int id = 1; id <= 2; id++) {
            resolver.registerOutputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    close();
                }

                @Override
                public void close() throws IOException {
                    throw new IOException("No space left on device");
                }
            });
        }
        tap(viewer, R.string.share);
        viewer.onRequestPermissionsResult(1, new String[0], GRANTED);
        Shadows.shadowOf(viewer).getNextStartedActivity(); // the permission request itself
        viewer.shareTarget.onResourceReady(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        // A second, separate target fails the same way. Neither attempt may start a chooser, and a
        // toast reading share_image_failed is shown instead.
        new ShareImageTarget(viewer).onResourceReady(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        assertNull(Shadows.shadowOf(viewer).getNextStartedActivity());
        assertEquals(viewer.getString(R.string.share_image_failed), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void beforeTheScrapeFindsTheImageCopyAndSaveWait() {
        // page is a path on the site; until a scrape finds the image, copy and save have no link
        // and do nothing.
        PhotoViewerTap viewer = open("page", "/photo.php?fbid=1");
        tap(viewer, R.string.copy_link);
        assertFalse(((ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        tap(viewer, R.string.save_img);
        viewer.onRequestPermissionsResult(1, new String[0], GRANTED);
        assertEquals(0, Shadows.shadowOf((DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void pageScrapeTakesTheUrlOutOfAStyleAndIgnoresOtherReports() {
        PhotoViewerTap viewer = open("page", "/photo.php?fbid=1");
        assertEquals("https://m.facebook.com/photo.php?fbid=1", viewer.pageUrl);
        // A bare URL is ignored; only a background-image url('…') style is taken.
        viewer.OnHtmlReceived("https://example.com/plain.jpg");
        assertNull(viewer.imageUrl);
        viewer.OnHtmlReceived("background-image: url('https://example.com/big.jpg');");
        // The found URL is set through the main looper, so the looper is idled before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com/big.jpg", viewer.imageUrl);
    }

    /**
     * Writes a size by size PNG into the cache and returns its file URI, so the viewer loads a
     * real image whose width tells which one is shown.
     */
    private static String png(int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), size + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the main looper each time, until
     * the drawable shown has the expected width. The real sleep gives work outside the main looper
     * time to finish. Returns -1 when nothing is shown.
     */
    private static int shownWidth(PhotoViewerTap viewer, int expected) throws InterruptedException {
        ImageView image = viewer.findViewById(R.id.container);
        for (int i = 0; i < 100 && (image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() != expected); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return image.getDrawable() == null ? -1 : image.getDrawable().getIntrinsicWidth();
    }

    @Test
    public void theImageTheScrapeFindsReplacesTheOneShown() throws Exception {
        String small = png(2), big = png(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerTap.class).putExtra("url", small).putExtra("page", "/photo.php?fbid=1");
        PhotoViewerTap viewer = Robolectric.buildActivity(PhotoViewerTap.class, intent).setup().get();
        // The url extra shows the 2-pixel image first; the 3-pixel image found by the scrape must
        // then replace it.
        assertEquals(2, shownWidth(viewer, 2));
        viewer.OnHtmlReceived("background-image: url('" + big + "');");
        assertEquals(3, shownWidth(viewer, 3));
    }
}
