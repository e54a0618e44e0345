/*
 * A Robolectric test for WebAppInterface, the bridge that page scripts call. It checks that each
 * of three calls on the bridge starts the right activity with the right data, reading the intents
 * in order from a bare Activity's shadow.
 */
package com.peldevia.makilite.interfaces;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.peldevia.makilite.activities.PhotoViewer;
import com.peldevia.makilite.activities.SocialsOpenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {

    @Test
    public void opensTappedLinksThreadsAndImages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same activity is passed for both constructor arguments.
        WebAppInterface bridge = new WebAppInterface(activity, activity);

        bridge.showActivity("/story.php?id=9");
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://m.facebook.com/story.php?id=9", link.getDataString());

        // A chosen Messenger app that is not installed falls back to the in-app browser
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("messenger_chooser", "messenger_lite").commit();
        // commit() writes the choice at once, so this call already sees messenger_lite selected.
        bridge.showActivityMessages("https://m.facebook.com/messages/read/?tid=1");
        Intent thread = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialsOpenActivity.class.getName(), thread.getComponent().getClassName());

        // showToast starts PhotoViewer with the given URL in its "url" extra rather than showing a
        // toast.
        bridge.showToast("https://scontent.x/i.jpg");
        Intent image = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewer.class.getName(), image.getComponent().getClassName());
        assertEquals("https://scontent.x/i.jpg", image.getStringExtra("url"));
    }
}
