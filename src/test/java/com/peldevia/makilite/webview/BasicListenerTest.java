/*
 * Checks under Robolectric that a download started in a WebViewScroll page goes through the
 * BasicListener set on it. While WRITE_EXTERNAL_STORAGE is not granted, the download queues
 * nothing in DownloadManager and asks for that permission. Once the permission is granted, the
 * same call enqueues exactly one request for the file's URL.
 */
package com.peldevia.makilite.webview;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class BasicListenerTest {

    @Test
    public void pageDownloadWaitsForPermissionThenGoesToDownloadManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewScroll page = new WebViewScroll(activity);
        page.setListener(activity, new BasicListener(activity, page));
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        // The listener is taken from the page's shadow and called directly, not from a loaded
        // page. No permission has been granted yet, so the request count must stay 0 and the last
        // permission request must name write access.
        Shadows.shadowOf(page).getDownloadListener().onDownloadStart("https://files.x/report.pdf", "agent", null, "application/pdf", 10);
        assertEquals(0, downloads.getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting through the application's shadow lets the repeated call get past the permission
        // step. The request count then goes from 0 to 1, and request 0 carries the same URL,
        // parsed.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(page).getDownloadListener().onDownloadStart("https://files.x/report.pdf", "agent", null, "application/pdf", 10);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse("https://files.x/report.pdf"), Shadows.shadowOf(downloads.getRequest(0)).getUri());
    }
}
