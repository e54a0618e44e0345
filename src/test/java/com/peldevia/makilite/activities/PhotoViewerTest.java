package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    private PhotoViewer open(boolean freeTier) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("maki_plus", freeTier).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewer.class)
                .putExtra("url", "https://example.com/pics/cat.jpg").putExtra("title", "A cat");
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
        int before = InterstitialAd.loadRequests;
        PhotoViewer viewer = open(true);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, InterstitialAd.loadRequests);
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
        viewer.showActions();
        assertTrue(sheet.isSheetShowing());
        viewer.onBackPressed();
        assertFalse(sheet.isSheetShowing());
        assertFalse(viewer.isFinishing());
    }
}
