/*
 * Receives the result of one interstitial ad load and writes it straight into the viewer's public
 * interstitialAd field, so the viewer's own code decides whether and when to show it.
 */
package app.core.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.peldevia.makilite.activities.PhotoViewer;

/** Hands a loaded interstitial to the photo viewer, which shows it on Back; a failed load leaves none. */
public final class InterstitialAdListener extends InterstitialAdLoadCallback {
    public final PhotoViewer viewer;

    public InterstitialAdListener(PhotoViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        viewer.interstitialAd = interstitialAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // The field is set to null on failure, so a failed load also drops any ad stored by an
        // earlier load.
        viewer.interstitialAd = null;
    }
}
