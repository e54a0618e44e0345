/*
 * Robolectric tests for the photo viewer activity. Each test starts the activity with a fixed
 * image URL and title, then checks the toolbar, ad loading, the back button and the actions in the
 * bottom sheet. Every test builds a fresh activity through open, which writes the maki_plus
 * preference before the activity exists. Sheet actions are triggered by finding a row by its
 * visible text and clicking it. Results are read back from Robolectric shadows of the activity,
 * the clipboard and the download manager.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * The preference is committed before the activity is built, so the value is already stored
     * when setup() creates the activity. Tests pass true where they expect an ad request and false
     * where they expect none.
     */
    private PhotoViewer open(boolean freeTier) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("maki_plus", freeTier).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewer.class)
                .putExtra("url", "https://example.com/pics/cat.jpg").putExtra("title", "A cat");
        // setup() drives create, start and resume, so the views and fields exist when this
        // returns.
        return Robolectric.buildActivity(PhotoViewer.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenTitleAndImageUrl() {
        PhotoViewer viewer = open(false);
        assertEquals("A cat", ((Toolbar) viewer.findViewById(R.id.toolbar_ph)).getTitle().toString());
        assertEquals("https://example.com/pics/cat.jpg", viewer.url);
    }

    @Test
    public void freeTierAsksForAnAdAndNoFillLeavesBackClosing() {
        // loadRequests is a static counter shared by every test in the run, so the check compares
        // against the value read here rather than a fixed number.
        int before = InterstitialAd.loadRequests;
        PhotoViewer viewer = open(true);
        // Running the posted main-looper work makes sure any ad request has been issued before the
        // counter is read.
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, InterstitialAd.loadRequests);
        // No ad is delivered here, so interstitialAd stays null and back goes straight to
        // finishing the activity.
        assertNull(viewer.interstitialAd);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void paidUserLoadsNoAd() {
        int before = InterstitialAd.loadRequests;
        PhotoViewer viewer = open(false);
        ShadowLooper.idleMainLooper();
        assertEquals(before, InterstitialAd.loadRequests);
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void backClosesTheSheetBeforeTheViewer() {
        PhotoViewer viewer = open(false);
        BottomSheetLayout sheet = viewer.findViewById(R.id.bottomsheet);
        // Opening the sheet first shows that back is consumed by the sheet: the first press only
        // dismisses it and the activity keeps running.
        viewer.showActions();
        assertTrue(sheet.isSheetShowing());
        viewer.onBackPressed();
        assertFalse(sheet.isSheetShowing());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void sheetSharesSavesAndCopiesTheLink() {
        PhotoViewer viewer = open(false);
        viewer.showActions();
        clickSheetItem(viewer, "Share");
        // Share starts a chooser that wraps the real ACTION_SEND intent, so the send intent is
        // unwrapped from EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/pics/cat.jpg", share.getStringExtra(Intent.EXTRA_TEXT));

        viewer.showActions();
        clickSheetItem(viewer, "Copy link");
        ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/pics/cat.jpg", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Save is exercised by answering the permission request directly with request code 1 and
        // one granted result. That path should enqueue exactly one download request.
        viewer.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, Shadows.shadowOf(downloads).getRequestCount());
    }

    /** Taps the row of the open bottom sheet that shows the given text. */
    static void clickSheetItem(android.app.Activity activity, String text) {
        // If no row shows the text, find returns null and performClick throws, which fails the
        // test.
        View row = find(activity.findViewById(R.id.bottomsheet), text);
        row.performClick();
    }

    /**
     * Depth-first search that checks a view before its children, and children in index order. It
     * returns the first TextView whose text equals the string, or null if none does; contentEquals
     * compares against the CharSequence, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
