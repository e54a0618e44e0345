/*
 * Round-trips lists through PreferencesUtility's save and get methods, which use the application's
 * default preferences. It also checks how search results parsed by SearchHelper are stored and
 * read back. A key that was never written reads back as an empty list.
 */
package com.peldevia.makilite.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a Pin through its setters only, so a null title is passed on as is.
     */
    private static Pin pin(String title, String url) {
        Pin pin = new Pin();
        pin.setTitle(title);
        pin.setUrl(url);
        return pin;
    }

    @Test
    public void pinWithoutTitleKeepsItAndTheFollowingPins() {
        PreferencesUtility.saveBookmarks(new ArrayList<>(Arrays.asList(
                pin(null, "https://m.facebook.com/a"), pin("B", "https://m.facebook.com/b"))), context);

        ArrayList<Pin> pins = PreferencesUtility.getBookmarks(context);

        // A pin saved with a null title reads back with an empty title, and the pin after it is
        // not lost.
        assertEquals(2, pins.size());
        assertEquals("", pins.get(0).getTitle());
        assertEquals("https://m.facebook.com/b", pins.get(1).getUrl());
    }

    @Test
    public void malformedEntryEndsTheListButKeepsEarlierOnes() {
        // Writes the stored JSON directly, with a second entry that lacks both times. Reading
        // stops at that entry but keeps the first.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("quiet_hours_keywords",
                "[{\"name\":\"a\",\"startTime\":\"22:00\",\"endTime\":\"07:00\"},{\"name\":\"b\"}]").commit();

        ArrayList<QuietHoursInterval> hours = PreferencesUtility.getHoursIntervals(context, "quiet_hours_keywords");

        assertEquals(1, hours.size());
        assertEquals("07:00", hours.get(0).getEndTime());
        assertEquals(0, PreferencesUtility.getHoursIntervals(context, "blocked_hours_keywords").size());
    }

    @Test
    public void keywordsAndOtherSitePinsReadBackUnderTheirKeys() {
        PreferencesUtility.savePostKeywords(new ArrayList<>(Arrays.asList("x", "y")), context, "post_blocked_keywords");
        // The second-site bookmark methods are instance methods, unlike the static ones, so a new
        // PreferencesUtility is made for each call.
        new PreferencesUtility().saveBookmarksTwitter(new ArrayList<>(Arrays.asList(pin("T", "https://twitter.com/t"))), context);

        assertEquals(Arrays.asList("x", "y"), PreferencesUtility.getPostKeywords(context, "post_blocked_keywords"));
        assertEquals(0, PreferencesUtility.getPostKeywords(context, "post_highlighted_keywords").size());
        assertEquals("https://twitter.com/t", new PreferencesUtility().getBookmarksTwitter(context).get(0).getUrl());
        // Saving under the second-site key leaves the main bookmarks empty.
        assertEquals(0, PreferencesUtility.getBookmarks(context).size());
    }

    @Test
    public void everyResultTableIsKeptOnceWhateverItsLinkHolds() {
        // Each row is a presentation table holding one link. The link bodies vary: two divs, bare
        // text, text with an empty span, and a single div.
        String row = "<table role=\"presentation\"><tr><td><a href=\"%s\">%s</a></td></tr></table>";
        String page = String.format(row, "/ann", "<div>Ann</div><div>Student</div>")
                + String.format(row, "/bob", "Bob")
                + String.format(row, "/dee", "Dee<span></span>")
                + String.format(row, "/cid", "<div>Cid</div>");

        // Parses the body and stores the results, which getSearchList reads back.
        SearchHelper.parseSearchResults(context, Jsoup.parse(page).body());

        ArrayList<String> links = new ArrayList<>();
        for (SearchItems item : PreferencesUtility.getSearchList(context)) links.add(item.getLink());
        // All four links are kept once each, in page order; with two divs, the second div's text
        // becomes the description.
        assertEquals(Arrays.asList("/ann", "/bob", "/dee", "/cid"), links);
        assertEquals("Student", PreferencesUtility.getSearchList(context).get(0).getDescription());
    }
}
