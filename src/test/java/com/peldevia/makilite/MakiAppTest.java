/*
 * Robolectric tests of the MakiApp application class as it starts from the manifest. Startup sets
 * up Firebase, creates a billing client that is not yet initialized, and creates the
 * AppStateTracker. onBillingInitialized writes maki_plus as true only when billingClient owns none
 * of the four products. OwnedProducts replaces billingClient with a BillingProcessor that always
 * reports itself initialized and owns only the products passed in.
 */
package com.peldevia.makilite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import app.core.common.utils.lifecycle.AppStateTracker;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MakiAppTest {

    /** The test's own stand-in for the billing service: it owns exactly the products it is given. */
    static class OwnedProducts extends BillingProcessor {
        /**
         * The owned products are held in a set; an empty set gives the free case.
         */
        final Set<String> owned;

        OwnedProducts(MakiApp app, String... owned) {
            // The app is passed as the context and as the third argument, and null as the second.
            super(app, null, app);
            this.owned = new HashSet<>(Arrays.asList(owned));
        }

        @Override public boolean isInitialized() {
            return true;
        }

        @Override public boolean isPurchased(String productId) {
            return owned.contains(productId);
        }
    }

    @Test
    public void startsFromTheManifestWithBillingAndTracker() {
        MakiApp app = (MakiApp) RuntimeEnvironment.getApplication();
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(app.billingClient);
        assertFalse(app.billingClient.isInitialized());
        assertNotNull(AppStateTracker.instance);
        // No tier flag exists before billing has reported.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("maki_plus"));
    }

    @Test
    public void activitiesAreTrackedWhenTheProcessStartedWithNoTask() {
        // Here the app is made with no task, as when a broadcast or service starts the process.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().pause().get();
        // The tracker recorded the activity even though no task existed, and its entry reflects
        // the pause.
        AppStateTracker.TrackedActivity tracked = AppStateTracker.instance.trackedActivities.get(0);
        assertEquals(activity.getClass().getName(), tracked.className);
        assertEquals(AppStateTracker.TrackedActivity.State.PAUSED, tracked.state);
    }

    @Test
    public void freeTierIsWrittenOnlyWhenNoProductIsOwned() {
        MakiApp app = (MakiApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        app.billingClient = new OwnedProducts(app);
        app.onBillingInitialized();
        // Owning nothing writes true, which marks the free tier.
        assertTrue(prefs.getBoolean("maki_plus", false));

        for (String product : new String[]{"com.peldevia.makiplus", "com.peldevia.makiplus.mdonation",
                "com.peldevia.makiplus.hdonation", "com.peldevia.makiplus.awesome"}) {
            // The flag is removed before each product, so contains() shows that owning any one
            // product writes nothing.
            prefs.edit().remove("maki_plus").apply();
            app.billingClient = new OwnedProducts(app, product);
            app.onBillingInitialized();
            assertFalse(product, prefs.contains("maki_plus"));
        }

        // A paid user's flag is never turned back to true by a later check... nor written false.
        prefs.edit().putBoolean("maki_plus", false).apply();
        app.billingClient = new OwnedProducts(app, "com.peldevia.makiplus");
        app.onBillingInitialized();
        // The default of true makes a missing key fail as well, so the earlier false must still be
        // stored.
        assertEquals(false, prefs.getBoolean("maki_plus", true));
    }
}
