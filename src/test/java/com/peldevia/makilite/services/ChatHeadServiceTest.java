/*
 * Runs the floating chat head service under Robolectric and inspects what it adds to the window
 * manager. The first added view holds a row of heads, each keyed by a URL, and a head's page is a
 * WebView kept in the service's viewCache under that key. Links reach the service from an intent
 * url extra or from the bridges the pages use. The tests check head order, page loading, per-head
 * scripts and refresh, link routing and teardown. Picasso's provider is set up first so image
 * loading has a context.
 */
package com.peldevia.makilite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.flipkart.chatheads.ui.ChatHead;
import com.peldevia.makilite.R;
import com.peldevia.makilite.interfaces.HeadsWebAppInterface;
import com.peldevia.makilite.interfaces.WebAppInterface;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    /**
     * Full addresses used as head keys, one for the messages list and one for a thread. The thread
     * key keeps its percent-encoding exactly.
     */
    static final String MESSAGES = "https://m.facebook.com/messages/";
    static final String THREAD = "https://m.facebook.com/messages/read/?tid=cid.c.100001%3A100002&entrypoint=jewel";

    Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers Picasso's provider so the library has an application context when head
        // pictures load.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    ChatHeadService start(String url) {
        Intent intent = new Intent(app, ChatHeadService.class).putExtra("url", url);
        // startCommand(0, 1) delivers the intent through onStartCommand with start id 1. A null
        // url is allowed, and the tests then expect only the messages head.
        return Robolectric.buildService(ChatHeadService.class, intent).create().startCommand(0, 1).get();
    }

    List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Views added to the window manager in the order they were added, read from its shadow;
        // tests treat the first one as the heads window.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The keys of the heads in the row, front first. */
    List<String> heads() {
        // Takes the first window's first child as the row. Every child is cast to a head and its
        // key to String, so any other view or key type throws ClassCastException.
        ViewGroup row = (ViewGroup) ((ViewGroup) windows().get(0)).getChildAt(0);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) keys.add((String) ((ChatHead<?>) row.getChildAt(i)).getKey());
        return keys;
    }

    /** The messages page's bridge gets a tapped thread link (a path on the site). */
    Intent tapThread(boolean chatHeads, boolean overlay) {
        // Sets the chatheads preference and the overlay permission, then passes a site-relative
        // thread path to the page bridge.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("chatheads", chatHeads).apply();
        ShadowSettings.setCanDrawOverlays(overlay);
        new WebAppInterface(activity, activity).showActivityMessages("/messages/read/?tid=cid.c.100001%3A100002&entrypoint=jewel");
        // Drains every service start queued on the activity's shadow and returns the first one
        // naming ChatHeadService. It returns null when the bridge started none, which is how the
        // stay-in-browser case is checked.
        for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ChatHeadService.class.getName())) return started;
        }
        return null;
    }

    @Test
    public void threadLinkOpensAsAHeadWithItsPage() {
        // The tapped path becomes the full THREAD address, and that head sits in front of the
        // messages head.
        Robolectric.buildService(ChatHeadService.class, tapThread(true, true)).create().startCommand(0, 1);
        assertEquals(List.of(THREAD, MESSAGES), heads());

        ViewGroup row = (ViewGroup) ((ViewGroup) windows().get(0)).getChildAt(0);
        // Clicking the front head opens its page in the same window, loading the URL of its key.
        row.getChildAt(0).performClick();
        WebView page = windows().get(0).findViewById(R.id.identifier);
        assertEquals(THREAD, shadowOf(page).getLastLoadedUrl());

        // A tap on the selected head minimizes: its page leaves the window.
        row.getChildAt(0).performClick();
        assertEquals(null, windows().get(0).findViewById(R.id.identifier));
    }

    @Test
    public void threadLinkStaysInTheBrowserWithoutChatHeadsOrOverlayPermission() {
        // With either setting off, the bridge records no start of the service.
        assertNull(tapThread(false, true));
        assertNull(tapThread(true, false));
    }

    @Test
    public void threadTappedInTheMessagesPageJoinsTheHeads() {
        ChatHeadService service = start(null);
        assertEquals(List.of(MESSAGES), heads());

        // showToast is handed a site-relative thread path. The head is added through the main
        // looper, so the looper is idled before the row is read.
        new HeadsWebAppInterface(service).showToast("/messages/read/?tid=cid.g.55&entrypoint=jewel");
        shadowOf(Looper.getMainLooper()).idle();
        // The new head goes in front, with the site address prefixed to the path.
        assertEquals(List.of("https://m.facebook.com/messages/read/?tid=cid.g.55&entrypoint=jewel", MESSAGES), heads());

        // A link without the entry point joins as well.
        new HeadsWebAppInterface(service).showToast("/messages/read/?tid=cid.g.56");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.facebook.com/messages/read/?tid=cid.g.56", heads().get(0));
    }

    WebView page(ChatHeadService service, String key) {
        // viewCache maps each head's key to its view; tests open the heads first because pages are
        // made on click.
        return service.viewCache.get(key).findViewById(R.id.identifier);
    }

    SwipeRefreshLayout refresh(ChatHeadService service, String key) {
        return service.viewCache.get(key).findViewById(R.id.maki_swipe);
    }

    @Test
    public void eachHeadScriptsAndRefreshesItsOwnPage() throws Exception {
        ChatHeadService service = start(THREAD);
        ViewGroup row = (ViewGroup) ((ViewGroup) windows().get(0)).getChildAt(0);
        row.getChildAt(1).performClick(); // the messages head's page is made first
        row.getChildAt(1).performClick(); // then the thread's
        // Both pages now exist, each with its own WebViewClient.
        WebView messages = page(service, MESSAGES), thread = page(service, THREAD);
        WebViewClient messagesClient = shadowOf(messages).getWebViewClient();

        // Five resource loads on the messages page are expected to leave a script naming _5b6s,
        // while the thread page has evaluated nothing, so each client scripts only its own
        // WebView.
        for (int i = 0; i < 5; i++) messagesClient.onLoadResource(messages, "https://static.xx.fbcdn.net/a.js");
        assertTrue(shadowOf(messages).getLastEvaluatedJavascript().contains("_5b6s"));
        assertNull(shadowOf(thread).getLastEvaluatedJavascript());
        // The thread's first resource still gets the theme.
        shadowOf(thread).getWebViewClient().onLoadResource(thread, "https://static.xx.fbcdn.net/a.js");
        // The thread's client applies the theme on its own first load, regardless of the messages
        // page's loads.
        assertTrue(shadowOf(thread).getLastEvaluatedJavascript().contains("maki_theme"));

        // A page start shows the refresh indicator of that head only.
        messagesClient.onPageStarted(messages, MESSAGES, null);
        assertTrue(refresh(service, MESSAGES).isRefreshing());
        assertFalse(refresh(service, THREAD).isRefreshing());

        // The refresh listener is read by reflection from the private mListener field; if that
        // field is renamed, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh(service, MESSAGES))).onRefresh();
        // Pulling to refresh reloads only the messages page.
        assertEquals(1, shadowOf(messages).getReloadInvocations());
        assertEquals(0, shadowOf(thread).getReloadInvocations());
    }

    @Test
    public void onlyTheSitesLinksLoadInTheHead() {
        ChatHeadService service = start(THREAD);
        ((ViewGroup) ((ViewGroup) windows().get(0)).getChildAt(0)).getChildAt(0).performClick();
        WebView thread = page(service, THREAD);
        WebViewClient client = shadowOf(thread).getWebViewClient();

        // A site link is loaded in the head itself, and shouldOverrideUrlLoading returns true.
        assertTrue(client.shouldOverrideUrlLoading(thread, "https://m.facebook.com/profile.php?id=100002"));
        assertEquals("https://m.facebook.com/profile.php?id=100002", shadowOf(thread).getLastLoadedUrl());

        // An outside link also returns true but is not loaded in the head. Instead, an ACTION_VIEW
        // activity carrying that address is started and recorded on the application's shadow.
        assertTrue(client.shouldOverrideUrlLoading(thread, "https://example.org/news"));
        assertEquals("https://m.facebook.com/profile.php?id=100002", shadowOf(thread).getLastLoadedUrl());
        Intent outside = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/news", outside.getDataString());
    }

    @Test
    public void secondLinkJoinsTheSameWindow() {
        ServiceController<ChatHeadService> service = Robolectric.buildService(ChatHeadService.class,
                new Intent(app, ChatHeadService.class).putExtra("url", THREAD)).create().startCommand(0, 1);
        // The same controller receives a second intent with start id 2. The new thread joins the
        // existing window, giving two threads plus the messages head.
        service.withIntent(new Intent(app, ChatHeadService.class)
                .putExtra("url", "https://m.facebook.com/messages/read/?tid=cid.c.100001%3A100003&entrypoint=jewel")).startCommand(0, 2);
        assertEquals(1, windows().size());
        assertEquals(3, heads().size());
    }

    @Test
    public void closingTheMessagesHeadStopsTheService() {
        start(null);
        ViewGroup row = (ViewGroup) ((ViewGroup) windows().get(0)).getChildAt(0);
        // A long click on the only head, the messages one, must empty the row and stop the
        // service.
        row.getChildAt(0).performLongClick();
        assertTrue(heads().isEmpty());
        assertEquals(ChatHeadService.class.getName(), shadowOf((android.app.Application) app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stoppingRemovesTheWindowAlsoWhenStartedWithoutExtras() {
        // destroy() runs onDestroy after a start with a url and, separately, after a start without
        // extras; both must leave no window behind.
        Robolectric.buildService(ChatHeadService.class, new Intent(app, ChatHeadService.class).putExtra("url", THREAD))
                .create().startCommand(0, 1).destroy();
        assertTrue(windows().isEmpty());

        Robolectric.buildService(ChatHeadService.class, new Intent(app, ChatHeadService.class)).create().startCommand(0, 1).destroy();
        assertTrue(windows().isEmpty());
    }
}
