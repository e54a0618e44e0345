package com.peldevia.makilite.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CustomChromeClientTest {

    @Test
    public void uploadGetsTheFilePickedInTheSystemPicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewScroll page = new WebViewScroll(activity);
        Uri[][] received = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        new CustomChromeClient(activity).onShowFileChooser(page, value -> received[0] = value, params);
        Shadows.shadowOf(activity).getNextStartedActivityForResult();

        Uri picked = Uri.parse("content://media/1");
        page.onActivityResult(CustomChromeClient.REQUEST_CODE_FILE_PICKER, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
        // Nothing is handed twice
        received[0] = null;
        page.onActivityResult(CustomChromeClient.REQUEST_CODE_FILE_PICKER, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(null, received[0]);
    }
}
