/* Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): no ad service
 * runs here, so every interstitial request answers "no fill". Only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Answers at once with no adapters; the SDK answers later.
        if (listener != null) listener.onInitializationComplete(Collections::emptyMap);
    }
}
