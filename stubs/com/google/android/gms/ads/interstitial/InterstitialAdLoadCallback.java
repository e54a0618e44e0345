/* Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): no ad service
 * runs here, so every interstitial request answers "no fill". Only the members the app calls. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Unlike the library's class, this one has no AdLoadCallback superclass; both callbacks do nothing
 * unless overridden.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
