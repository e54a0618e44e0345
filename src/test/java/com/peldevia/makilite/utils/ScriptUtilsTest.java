/*
 * Captures the JavaScript that ScriptUtils would run. Two WebView subclasses override
 * evaluateJavascript to append each script to a list instead of executing it. The tests then check
 * how keyword lists are embedded in the script and which selector the friends script uses.
 */
package com.peldevia.makilite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.ValueCallback;

import com.peldevia.makilite.webview.WebViewScroll;
import com.peldevia.makilite.webview.WebViewScrollHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScriptUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by Recording; it starts empty in every test because JUnit makes a new test instance
     * for each method.
     */
    private final List<String> scripts = new ArrayList<>();

    private class Recording extends WebViewScrollHome {
        Recording() {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @Test
    public void keywordsAreQuotedAndAnEmptyListInjectsNothing() {
        Recording web = new Recording();
        ScriptUtils.removeByKeyword(web, new ArrayList<>());
        ScriptUtils.highlightByKeyword(web, new ArrayList<>(), context);
        // Empty keyword lists inject nothing, for both removal and highlighting.
        assertEquals(0, scripts.size());

        ScriptUtils.highlightByKeyword(web, new ArrayList<>(Arrays.asList("cat", "a\"b\\")), context);
        String script = scripts.get(0);
        // The quote and backslash in the second keyword are escaped with backslashes, so the array
        // stays a valid JavaScript string list.
        assertTrue(script.contains("var searchText = [\"cat\",\"a\\\"b\\\\\"];"));
        assertTrue(script.contains("<font color='#3B5998'>"));
    }

    @Test
    public void friendsLinkSelectorsAreValidClassSelectors() {
        List<String> friends = new ArrayList<>();
        WebViewScroll web = new WebViewScroll(context) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                friends.add(script);
            }
        };
        ScriptUtils.loadFriendsScripts(web);
        // The first script must name the selector as the quoted class selector .darkTouch.
        assertTrue(friends.get(0).contains("\".darkTouch\""));
    }
}
