package com.peldevia.makilite;

import a.j.b.c.a.n_2;
import a.j.b.c.e.a.hl2;
import a.j.b.c.e.a.ll2;
import a.j.b.c.e.a.n8;
import a.j.b.c.e.a.to2;
import a.j.b.c.e.a.wo2;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import app.core.ads.InterstitialAdListener;
import app.ui.handlers.BaseActivity2;

import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.HashMap;

import k.n.c.h_2;

public final class PhotoViewer extends BaseActivity2 {
  public a.j.b.c.a.a0.a_2 interstitialAd;
  public HashMap viewCache;

  @Override
  public void onBackPressed() {
    BottomSheetLayout bottomSheetLayout = (BottomSheetLayout) this.findCachedViewById(R.id.bottomsheet);
    h_2.d(bottomSheetLayout, "bottomsheet");
    // If h() is true, only f(null) runs. The ad and g_4.a() wait for a later back press.
    if (bottomSheetLayout.h()) {
      ((BottomSheetLayout) this.findCachedViewById(R.id.bottomsheet)).f(null);
    } else {
      if (this.preferences == null) {
        h_2.j("preferences");
        throw null;
      }

      // The default of true means the interstitial is shown when the key was never written.
      if (this.preferences.getBoolean("maki_plus", true) &&  this.interstitialAd != null) {
        a.j.b.c.a.a0.a_2 interstitialAd = this.interstitialAd;
        h_2.c(interstitialAd);
        interstitialAd.a(this);
      }

      g_4.a();
    }
  }

  @Override
  public View findCachedViewById(int i) {
    // The map is created on first use. A null result from findViewById is stored too, but it reads
    // back as null, so the lookup repeats on every call.
    if (viewCache == null) {
      viewCache = new HashMap<>();
    }
    View view = (View) viewCache.get(i);
    if (view == null) {
      view = findViewById(i);
      viewCache.put(i, view);
    }
    return view;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    if (this.preferences == null) {
      h_2.j("preferences");
      throw null;
    }
    // The ad is loaded only under the same flag and default that onBackPressed checks.
    if (this.preferences.getBoolean("maki_plus", true)) {
      a.j.b.b.k1.h_2.m(this, initializationStatus -> { });
      // Build the ad request and load an interstitial ad
      wo2 requestBuilder = new wo2();
      requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
      to2 adRequest = new to2(requestBuilder);
      String adUnitId = getString(R.string.id_page);
      InterstitialAdListener loadCallback = new InterstitialAdListener(this);
      // Each null argument throws here, before n8 is built.
      a.j.b.c.a.x.a_2.n(this, "Context cannot be null.");
      a.j.b.c.a.x.a_2.n(adUnitId, "AdUnitId cannot be null.");
      a.j.b.c.a.x.a_2.n(loadCallback, "LoadCallback cannot be null.");
      n8 adLoader = new n8(this, adUnitId);
      try {
        if (false) {
          throw (RemoteException) null;
        }
        adLoader.b.P2(ll2.a(this, adRequest), new hl2<>(loadCallback, adLoader));
      } catch (RemoteException e) {
        a.j.b.c.a.x.a_2.V2("#007 Could not call remote method.", e);
        loadCallback.a(new n_2(0, "Internal Error.", "com.google.android.gms.ads", null, null));
      }
    }
  }
}
