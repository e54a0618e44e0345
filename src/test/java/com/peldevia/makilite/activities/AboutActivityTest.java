/*
 * Robolectric test of AboutActivity. It checks that the version text is shown, that the email
 * button opens a chooser around a mail intent, and that the more sheet's purchase-problems entry
 * closes the sheet and opens HelpActivity. The entry is found with SettingsActivityTest.findText.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.makilite.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndTheMoreSheetLeadsToHelp() {
        // Picasso's content provider is registered by hand, so Picasso is set up before the
        // activity is created.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.app_version)).getText().length() > 0);

        activity.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser wraps the actual mail intent under EXTRA_INTENT.
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail body must start with two line breaks.
        assertTrue(sendTo.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\n"));

        BottomSheetLayout sheet = activity.findViewById(R.id.bottomsheet);
        activity.findViewById(R.id.more).performClick();
        assertTrue(sheet.isSheetShowing());
        SettingsActivityTest.findText(sheet, activity.getString(R.string.purchase_problems)).performClick();
        // Tapping the entry dismisses the sheet before HelpActivity starts.
        assertFalse(sheet.isSheetShowing());
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
