/*
 * Tests the upgrade screen in two cases: when no billing service can be bound, and when the
 * purchase callback is invoked directly. open marks the billing bind action as unbindable, builds
 * the activity and idles the main looper, so the failed connection has settled before a test
 * clicks anything. The maki_plus preference is read with a default of true, so a false value can
 * only come from the purchase path.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlusActivityTest {

    private static PlusActivity open() {
        // No Play Store runs here: its billing service cannot be bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        PlusActivity activity = Robolectric.buildActivity(PlusActivity.class).setup().get();
        // Idling runs the failed bind and any callbacks it posted, so the screen is in its
        // no-billing state before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutBillingTheBuyButtonOffersMailAndThePage() {
        PlusActivity activity = open();
        activity.findViewById(R.id.buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Reuses SettingsActivityTest.findText to find the no_google_play message inside the
        // dialog's view tree.
        assertNotNull(SettingsActivityTest.findText(dialog.getWindow().getDecorView(), activity.getString(R.string.no_google_play)));
        // A buy attempt without billing must not record a purchase: the key must be absent or
        // true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("maki_plus", true));
    }

    @Test
    public void aPurchaseWritesPlusAndShowsTheThanks() {
        PlusActivity activity = open();
        // Calls the purchase callback with the product id and null details. It should store
        // maki_plus as false and replace the purchase panel with the thanks view.
        activity.onProductPurchased("com.peldevia.makiplus", null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("maki_plus", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thanks).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.purchase).getVisibility());
    }
}
