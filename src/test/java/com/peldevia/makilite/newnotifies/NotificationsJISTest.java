/*
 * Drives the notification check under Robolectric. Each test builds the service and runs one unit
 * of work. It then feeds saved page fixtures straight into the message and notification tasks'
 * result handlers, so no page is fetched. Posted notifications are read back from the shadow
 * NotificationManager, polling the main looper because posting waits on picture loads. Default
 * SharedPreferences and the block-word table carry state from one run to the next. That is how the
 * tests check that a repeated item is not posted again, and that quiet or blocked hours mute a
 * post or announce their end.
 */
package com.peldevia.makilite.newnotifies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.QuietHoursInterval;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJISTest {

    /**
     * Reassigned in setUp before every test, then shared across several service runs so a test can
     * see what one run leaves behind for the next.
     */
    Context app;
    SharedPreferences prefs;
    NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** One run of the check as the job starts it, with the site fetches off. */
    NotificationsJIS run() {
        // create() runs onCreate, and onHandleWork is then called directly on the test thread, so
        // the job body runs without going through the job scheduler.
        NotificationsJIS service = Robolectric.buildService(NotificationsJIS.class).create().get();
        service.onHandleWork(new Intent());
        return service;
    }

    /**
     * Loads a fixture from the newnotifies test resource folder and replaces every %TEXT%
     * placeholder with the body under test. A missing fixture leaves in null, so readAllBytes
     * throws a NullPointerException rather than an IOException.
     */
    static String page(String name, String text) throws IOException {
        try (InputStream in = NotificationsJISTest.class.getResourceAsStream("/newnotifies/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("%TEXT%", text);
        }
    }

    /**
     * Calls the message task's result handler with the parsed fixture and skips its background
     * step. Because service.new binds the inner task to that service, the handler works on that
     * instance's state.
     */
    void messagesPage(NotificationsJIS service, String text) throws IOException {
        service.new CheckMessagesTaskNew().onPostExecute(Jsoup.parse(page("messages_jewel.txt", text)));
    }

    /**
     * Hands over only the first anchor matching the selector, so the fixture must keep that
     * nesting; with no match the handler receives null.
     */
    void notificationsPage(NotificationsJIS service, String text) throws IOException {
        service.new CheckNotificationsTask().onPostExecute(Jsoup.parse(page("notifications.html", text))
                .selectFirst("div.aclb > div.touchable-notification > a.touchable"));
    }

    /** Waits for the picture loads that post the notifications. */
    List<Notification> posted(int expected) throws InterruptedException {
        // Polls at most 200 times with 20 ms sleeps, about four seconds, idling the main looper
        // each round so queued callbacks can post. It stops early once the expected count is
        // reached and otherwise returns whatever is there, which is how tests assert zero posts by
        // asking for one.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().size() < expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getAllNotifications();
    }

    static String text(Notification n) {
        // Trimmed so surrounding whitespace does not affect comparisons; a notification without
        // EXTRA_TEXT throws here.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim();
    }

    /** Quiet hours (or blocked hours) from this hour to the next, so now is inside. */
    void hoursNow(String key) {
        // Example: at hour 23 the interval runs from 23:00 to 0:00, since (23 + 1) % 24 is 0;
        // hours are written without zero padding.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        ArrayList<QuietHoursInterval> hours = new ArrayList<>();
        hours.add(new QuietHoursInterval("now", h + ":00", (h + 1) % 24 + ":00"));
        PreferencesUtility.saveHoursIntervals(hours, app, key);
    }

    void blockWord(String word) {
        // Adds the word in column BL of maki_table through the app's DatabaseHelper, so later runs
        // find it as a blocked word.
        ContentValues values = new ContentValues();
        values.put("BL", word);
        new DatabaseHelper(app).getWritableDatabase().insert("maki_table", null, values);
    }

    @Test
    public void newMessagePostsOnItsChannelAndARepeatPostsNone() throws Exception {
        // Set before the service runs, so the messages channel is expected to vibrate, as checked
        // with shouldVibrate below.
        prefs.edit().putBoolean("vibrate_msg", true).apply();
        NotificationsJIS service = run();
        messagesPage(service, "See you at eight");

        Notification n = posted(1).get(0);
        assertEquals("com.peldevia.makilite.notif.messages", n.getChannelId());
        assertEquals("Ana Lima", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See you at eight", text(n));
        assertTrue(nm.getNotificationChannel("com.peldevia.makilite.notif.messages").shouldVibrate());

        // Cancelling empties the shadow's list, so the second run's zero posts show the identical
        // text was remembered by the first run.
        nm.cancelAll();
        messagesPage(run(), "See you at eight");
        assertEquals(0, posted(1).size());

        // A sender with no picture: the message posts with the app's icon.
        service.new CheckMessagesTaskNew().onPostExecute(Jsoup.parse(page("messages_jewel.txt", "Hello").replaceAll("url\\('.*?'\\)", "none")));
        // The regex replaces every url('...') in the fixture with none, leaving the sender without
        // a picture; the text differs from the first message, so it is not a repeat.
        n = posted(1).get(0);
        assertEquals("Hello", text(n));
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void siteNotificationPostsOnceAndIsRemembered() throws Exception {
        // The site notification goes out on a channel separate from the messages one.
        notificationsPage(run(), "Ana commented on your post.");
        Notification n = posted(1).get(0);
        assertEquals("com.peldevia.makilite.notif.facebook", n.getChannelId());
        assertEquals("Ana commented on your post.", text(n));

        nm.cancelAll();
        notificationsPage(run(), "Ana commented on your post.");
        assertEquals(0, posted(1).size());
        // The test also expects ntf_last_status to be true once these runs have handled the
        // notification.
        assertTrue(prefs.getBoolean("ntf_last_status", false));
    }

    @Test
    public void blockedWordInQuietHoursMutesOnlyItsOwnMessage() throws Exception {
        // The stored word is lower case while the message holds both Party and party.
        blockWord("party");
        hoursNow("quiet_hours_keywords");
        NotificationsJIS service = run();
        messagesPage(service, "Party tonight? the party starts at ten");
        // Zero posts after asking for one means the wait ran out with nothing posted.
        assertEquals(0, posted(1).size());
        // A muted message is not remembered: it posts once the quiet hours are over.
        assertEquals("", prefs.getString("last_message_text", ""));

        // The blocked word in the message does not mute the site's notification.
        notificationsPage(service, "Ana liked your photo.");
        // This is the same service instance that muted the message, so muting is decided per item
        // and not left as state on the service.
        assertEquals("Ana liked your photo.", text(posted(1).get(0)));
    }

    @Test
    public void blockedWordOutsideQuietHoursStillPosts() throws Exception {
        // No quiet hours are saved here, so a blocked word alone does not stop the post.
        blockWord("party");
        messagesPage(run(), "the party starts at ten");
        assertEquals("the party starts at ten", text(posted(1).get(0)));
    }

    @Test
    public void blockedHoursEndedNoticeIsPostedOnce() {
        hoursNow("blocked_hours_keywords");
        run();
        // Inside blocked hours the run records isBlockedHour and posts nothing.
        assertTrue(prefs.getBoolean("isBlockedHour", false));
        assertEquals(0, shadowOf(nm).size());

        // Clearing the intervals ends the blocked hours. The two runs that follow must post a
        // single notice, so the second run must not repeat it.
        PreferencesUtility.saveHoursIntervals(new ArrayList<>(), app, "blocked_hours_keywords");
        run();
        run();
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("com.peldevia.makilite.notif.maki", n.getChannelId());
        // Compared against the string resource, so the check holds in whatever locale the test
        // runs.
        assertEquals(app.getString(R.string.blocked_hours_finish), n.extras.getString(Notification.EXTRA_TITLE));
    }
}
