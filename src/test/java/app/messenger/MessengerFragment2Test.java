/*
 * Robolectric tests for MessengerFragment2, hosting it through host, which the other fragment
 * tests here reuse. They check four things. The logout flag is used up on creation. The page loads
 * only when it first becomes visible and keeps its place afterwards. A script is injected when a
 * page starts, and outside URLs leave the page. A picked file reaches the page's upload callback.
 */
package app.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MessengerFragment2Test {

    /**
     * commitNow runs the transaction at once, so the fragment's view and fields exist when this
     * returns. The activity is reached later through requireActivity.
     */
    static <T extends Fragment> T host(T fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void messengerLoadsOnFirstShowWithItsCssAndTheLogoutFlagIsSpent() {
        // The flag is set before the fragment is created, so its startup code finds it set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("logout_messenger", true).apply();
        MessengerFragment2 page = host(new MessengerFragment2());
        ShadowWebView web = Shadows.shadowOf((WebView) page.webView);
        // Reading with a default of true shows that the flag was rewritten to false rather than
        // removed.
        assertFalse(page.preferences.getBoolean("logout_messenger", true));
        // Nothing loads while the fragment is not visible to the user.
        assertNull(web.getLastLoadedUrl());

        page.setUserVisibleHint(true);
        // The first call that makes the page visible loads the start page.
        assertEquals("https://messenger.com/", web.getLastLoadedUrl());
        page.webView.loadUrl("https://messenger.com/t/1");
        // Hiding and showing the page again does not reload it; the last URL stays the one loaded
        // by hand.
        page.setUserVisibleHint(false);
        page.setUserVisibleHint(true);
        assertEquals("https://messenger.com/t/1", web.getLastLoadedUrl());

        // Calling the client's onPageStarted by hand checks the script injected when a page
        // starts. The data-cookiebanner text is one part of that script.
        web.getWebViewClient().onPageStarted(page.webView, "https://messenger.com/", null);
        assertTrue(web.getLastEvaluatedJavascript().contains("data-cookiebanner"));

        // Messenger pages stay in the fragment (false). Other hosts are handed on (true) and open
        // SocialsOpenActivity.
        assertFalse(page.shouldHandleUrl("https://www.messenger.com/t/1"));
        assertTrue(page.shouldHandleUrl("https://example.com/a"));
        Intent browser = Shadows.shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals("com.peldevia.makilite.activities.SocialsOpenActivity", browser.getComponent().getClassName());
    }

    @Test
    public void chosenFileGoesBackToThePage() {
        MessengerFragment2 page = host(new MessengerFragment2());
        // A one-slot array lets the lambda store what it receives, because a lambda can only
        // capture effectively final locals.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // createIntent supplies the intent the fragment starts; the later check on the started
        // intent expects this ACTION_GET_CONTENT action.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(page.chromeClient.onShowFileChooser(page.webView, callback, params));
        Intent picker = Shadows.shadowOf(page.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // Request code 1 with a single data URI goes through the fragment's result path, and the
        // callback then receives a one-element array.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        assertEquals(Uri.parse("content://pics/1"), chosen[0][0]);
    }
}
