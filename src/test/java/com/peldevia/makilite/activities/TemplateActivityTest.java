/*
 * Robolectric tests for TemplateActivity, the screen that opens the URL passed in its "LINK" extra
 * in a WebView. Each test builds a fresh activity through open() and then acts on it in one of
 * three ways: it calls the WebView's client callbacks directly, it picks an item from the overflow
 * sheet, or it drives a dialog. The results are read back from Robolectric shadows, which record
 * loaded URLs, started intents, permission requests, pinned shortcuts and stored pins.
 */
package com.peldevia.makilite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.CreateShortcut;
import com.peldevia.makilite.utils.Pin;
import com.peldevia.makilite.utils.PreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    /**
     * The URL every default activity opens with; later tests expect it back as the share text, the
     * browser data, the pin URL and the shortcut data.
     */
    private static final String LINK = "https://m.facebook.com/help/";

    /**
     * setup() runs the activity through create, start and resume, so the WebView and its clients
     * already exist when this returns.
     */
    private TemplateActivity open(Intent intent) {
        return Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
    }

    private TemplateActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class).putExtra("LINK", LINK));
    }

    /**
     * Calls the activity's own WebViewClient the way the WebView would for a navigation; true
     * means the activity handled the URL itself, and false leaves the WebView to load it.
     */
    private static boolean route(TemplateActivity activity, String url) {
        WebViewClient client = Shadows.shadowOf(activity.webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    /**
     * The shadow hands back recorded intents one at a time, oldest first, and null once none are
     * left, so each call consumes one intent.
     */
    private static Intent started(TemplateActivity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loadsTheLinkInItsWebView() {
        // With no "FAB" extra the page is loaded straight away with JavaScript turned on.
        TemplateActivity activity = open();
        assertEquals(LINK, Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void locationGetsOneAnswerTheUsers() {
        TemplateActivity activity = open();
        List<Boolean> answers = new ArrayList<>();
        // The callback only records the allow flag, so the list shows how many answers the page
        // got and what each one was.
        Shadows.shadowOf(activity.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(LINK,
                (origin, allow, retain) -> answers.add(allow));
        // Asking for location from the page first triggers a runtime request for fine location,
        // and then a dialog is shown.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the posted work means any second, late answer would land in the list before the
        // check that exactly one true answer arrived.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void fabClicksTheMessagesButtonThenShowsThePage() {
        TemplateActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
                .putExtra("LINK", "https://example.com/").putExtra("FAB", "fab"));
        // When a "FAB" extra is given, the WebView stays hidden until the page has finished
        // loading.
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        WebView view = activity.webView;
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/");
        // Moving the clock on by 600 ms runs the delayed work posted from onPageFinished, so the
        // test needs that delay to fit in this window.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The click script goes through loadUrl, which is why the shadow's last loaded URL holds
        // it.
        assertTrue(Shadows.shadowOf(view).getLastLoadedUrl().contains("click()"));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void postLinksOpenTheComposer() {
        // Storage is granted before the activity starts, so post links open the composer at once;
        // the next test covers what happens without it.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TemplateActivity activity = open();
        assertTrue(route(activity, "intent://post"));
        Intent post = started(activity);
        assertEquals(SocialsOpenActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(TemplateActivity.POST_URL, post.getDataString());
        assertTrue(route(activity, "https://m.facebook.com/dialog/feed?app_id=1"));
        assertEquals(TemplateActivity.POST_URL, started(activity).getDataString());
    }

    @Test
    public void withoutStorageAPostLinkAsksForItAndOpensNoComposer() {
        // Storage is not granted here, so the upload link asks for it and opens nothing else.
        TemplateActivity activity = open();
        route(activity, "https://m.facebook.com/photos/upload/");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        started(activity); // the permission request itself
        // Once the permission request has been taken off the list, no composer intent is left
        // behind it.
        assertNull(started(activity));
    }

    @Test
    public void soundcloudAndMessengerOpenInTheBrowser() {
        TemplateActivity activity = open();
        // The player URL is passed on to the browser unchanged, while a chat link below is swapped
        // for the MESSENGER_URL constant.
        String player = "https://w.soundcloud.com/player/?url=track";
        assertTrue(route(activity, player));
        assertEquals(player, started(activity).getDataString());
        assertTrue(route(activity, "https://www.messenger.com/t/friend"));
        assertEquals(TemplateActivity.MESSENGER_URL, started(activity).getDataString());
    }

    @Test
    public void facebookLinksWithAnIdOpenThePageTapped() {
        TemplateActivity activity = open();
        // A link that carries a long numeric id is handled (the call returns true), yet it is
        // loaded again in this same WebView rather than handed to another activity.
        assertTrue(route(activity, "https://m.facebook.com/story.php?story_fbid=123456&id=7890"));
        assertEquals("https://m.facebook.com/story.php?story_fbid=123456&id=7890",
                Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        // Five digits or fewer: the page loads where it is.
        assertFalse(route(activity, "https://m.facebook.com/groups/12345"));
        // This check covers both routes above, so neither of them started an activity.
        assertNull(started(activity));
    }

    @Test
    public void sheetSharesAndOpensThePageInTheBrowser() {
        TemplateActivity activity = open();
        // A fake menu item with the overflow id opens the bottom sheet, and a helper from
        // PhotoViewerTest then clicks a sheet row by its label.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_overflow));
        PhotoViewerTest.clickSheetItem(activity, activity.getString(R.string.share));
        // Sharing goes through a chooser, so the real send intent sits inside the started intent's
        // EXTRA_INTENT.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(LINK, share.getStringExtra(Intent.EXTRA_TEXT));
        // The sheet closes after each pick, so it is opened again before the second choice.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_overflow));
        PhotoViewerTest.clickSheetItem(activity, activity.getString(R.string.open_in_browser));
        Intent browser = started(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
    }

    @Test
    public void sheetPinsThePage() {
        TemplateActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_overflow));
        PhotoViewerTest.clickSheetItem(activity, activity.getString(R.string.add_to_pins));
        // Robolectric gives each test fresh preferences, so a single stored pin shows this click
        // added exactly one.
        List<Pin> pins = PreferencesUtility.getBookmarks(activity);
        assertEquals(1, pins.size());
        assertEquals(LINK, pins.get(0).getUrl());
    }

    @Test
    public void sheetAsksTheLauncherForAShortcutToTheBrowser() {
        TemplateActivity activity = open();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.maki_overflow));
        PhotoViewerTest.clickSheetItem(activity, activity.getString(R.string.addHome));
        // The shadow ShortcutManager records pin requests as pinned shortcuts, so what was asked
        // for can be inspected.
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(SocialsOpenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LINK, intent.getDataString());
    }

    @Test
    public void shortcutDialogPinsTheNameItIsGiven() {
        TemplateActivity activity = open();
        // newInstance is called on an instance, with null as the first argument and the suggested
        // label as the second; the text field starts out holding that label.
        CreateShortcut dialog = new CreateShortcut().newInstance(null, "Help page");
        dialog.show(activity.getSupportFragmentManager(), "shortcut");
        // Runs the pending fragment transaction so that getDialog() returns the built dialog.
        ShadowLooper.idleMainLooper();
        EditText name = dialog.getDialog().findViewById(R.id.shortcut_name_edittext);
        assertEquals("Help page", name.getText().toString());
        name.setText("Help");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pinned label is read back only after posted work has run, and it must be the edited
        // text, not the one the dialog started with.
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Help", pinned.get(0).getShortLabel().toString());
    }
}
