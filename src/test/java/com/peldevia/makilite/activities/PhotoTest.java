/*
 * Opens the single-image screen with a link and a title as string extras, then checks that the
 * toolbar shows the title and that the home item finishes the activity.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void showsTheGifTitleAndClosesFromTheBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photo.class)
                .putExtra("link", "https://example.com/fun.gif").putExtra("title", "Fun");
        Photo photo = Robolectric.buildActivity(Photo.class, intent).setup().get();
        assertEquals("Fun", ((Toolbar) photo.findViewById(R.id.toolbar_ph)).getTitle().toString());
        // onOptionsItemSelected gets a RoboMenuItem with the home id, as the toolbar's up button
        // would send.
        photo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(photo.isFinishing());
    }
}
