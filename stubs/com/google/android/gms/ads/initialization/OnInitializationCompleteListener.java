/* Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): no ad service
 * runs here, so every interstitial request answers "no fill". Only the members the app calls. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
