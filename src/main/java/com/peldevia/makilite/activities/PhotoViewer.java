/*
 * Shows photos behind an optional interstitial ad. When the "maki_plus" preference is true, or
 * absent, onCreate initializes the ads SDK and requests an interstitial. A back press first closes
 * any open bottom sheet; a later press shows the ad, if the field holds one, then leaves. Views
 * come through a lazily built id-to-view cache.
 */
package com.peldevia.makilite.activities;

import android.os.Bundle;
import android.view.View;

import app.core.ads.InterstitialAdListener;
import app.ui.handlers.BaseActivity2;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.peldevia.makilite.R;

import java.util.HashMap;

public final class PhotoViewer extends BaseActivity2 {
  public InterstitialAd interstitialAd;
  public HashMap viewCache;

  @Override
  public void onBackPressed() {
    BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) this.findCachedViewById(R.id.bottomsheet);
    // An open sheet is only dismissed. The ad and the close wait for a later back press.
    if (bottomSheetLayout.isSheetShowing()) {
      ((BottomSheetLayout) this.findCachedViewById(R.id.bottomsheet)).dismissSheet();
    } else {
      if (this.preferences == null) {
        throw new IllegalStateException("preferences");
      }

      // The ad shows only while the flag reads true, with true as the default. The null check
      // matters because the field is assigned outside this class.
      if (this.preferences.getBoolean("maki_plus", true) &&  this.interstitialAd != null) {
        this.interstitialAd.show(this);
      }

      super.onBackPressed();
    }
  }

  @Override
  public View findCachedViewById(int id) {
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = (View) viewCache.get(id);
    // A null result is stored and then seen as a miss, so an id with no view is searched again on
    // every call.
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    if (this.preferences == null) {
      throw new IllegalStateException("preferences");
    }
    // This uses the same flag and default as onBackPressed, so a screen that loads no ad also
    // shows none.
    if (this.preferences.getBoolean("maki_plus", true)) {
      MobileAds.initialize(this, initializationStatus -> { });
      // Build the ad request and load an interstitial ad
      AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
      String adUnitId = getString(R.string.id_page);
      InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdListener(this));
    }
  }
}
