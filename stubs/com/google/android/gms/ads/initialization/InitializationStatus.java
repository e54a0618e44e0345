/* Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): no ad service
 * runs here, so every interstitial request answers "no fill". Only the members the app calls. */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
