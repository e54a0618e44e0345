/*
 * Stores several user lists as JSON strings in the default SharedPreferences and runs a search
 * fetch whose outcome goes out as a broadcast. Search items use Gson. Pins, blocked pages,
 * quiet-hours intervals and keywords use org.json arrays. Each saver overwrites its whole key, and
 * each reader falls back to "[]" and stops at the first bad entry. Save and read methods are
 * paired by key: "twitter_pins", "simple_pins", "blocked_pages_preference", USER_SEARCH, and
 * caller-supplied keys for intervals and keywords. A search fetch sends the WebView's cookies,
 * parses the HTML with Jsoup, passes div#root to SearchHelper, and broadcasts "onSearchFetched"
 * with a boolean "success" extra.
 */
package com.peldevia.makilite.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@SuppressWarnings("WeakerAccess")
public final class PreferencesUtility {

    /**
     * Key that saveSearchList writes and getSearchList reads, so both must see the same value for
     * a saved list to come back.
     */
    private static String USER_SEARCH = "user_search_saving";

    /**
     * Serializes the whole list with Gson, replacing whatever was stored before; a null list is
     * written as "null" and getSearchList then returns null.
     */
    static void saveSearchList(Context context, ArrayList<SearchItems> userSearchList) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(userSearchList);
        editor.putString(USER_SEARCH, json).apply();

    }

    /**
     * Each call cancels any request still pending under the "people" tag, so only the latest query
     * reaches handleSearchResult. A failed fetch broadcasts "onSearchFetched" with success false.
     */
    private static void fetchSearch(final Context context, String url) {
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll("people");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            Document document = Jsoup.parse(response);
            handleSearchResult(context, url, document);
        }, error -> context.sendBroadcast(new Intent("onSearchFetched").putExtra("success", false))){
            // Adds the cookies the WebView's CookieManager holds for m.facebook.com, so the
            // request carries the same session as pages loaded in the WebView.
            @Override
            public final Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie("https://m.facebook.com");
                // getCookie gives null when nothing is stored; the request then goes out with no
                // Cookie header rather than an empty one.
                if (cookie!=null) {
                    headers.put("Cookie", cookie);
                }
                return headers;
            }
        };
        // Volley adds the current timeout times the multiplier after each failure, so 1.0 doubles
        // it: 2.5 s, then 5 s for Volley's one default retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag must match the one cancelled at the start of fetchSearch, or older requests
        // would no longer be dropped by a newer query.
        stringRequest.setTag("people");
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The URL is plain concatenation with no encoding or separator. For example, "…?q=" + "abc"
     * gives "…?q=abc", so searchUrl must end exactly where query belongs.
     */
    public static void fetchSearchQuery(Context context, String searchUrl, String query){
        fetchSearch(context, searchUrl + query);
    }

    /**
     * Returns an empty list when nothing is stored. A pin saved without a title reads back with an
     * empty one; an entry that lacks "url" throws, which stops the loop and returns only the pins
     * parsed before it.
     */
    public final ArrayList<Pin> getBookmarksTwitter(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedPins = preferences.getString("twitter_pins", "[]");

        ArrayList<Pin> pins = new ArrayList<>();
        try {
            JSONArray pinsArray = new JSONArray(storedPins);
            for (int index = 0; index < pinsArray.length(); index++) {
                JSONObject object = pinsArray.getJSONObject(index);
                Pin pin = new Pin();

                pin.setTitle(object.optString("title"));
                pin.setUrl(object.getString("url"));

                pins.add(pin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pins;
    }

    /**
     * Overwrites the stored list, and an empty list stores "[]". A null title or url leaves that
     * key out.
     */
    public final void saveBookmarksTwitter(ArrayList<Pin> pins, Context context) {
        final JSONArray array = new JSONArray();
        for (Pin pin : pins) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", pin.getTitle());
                object.put("url", pin.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The object is appended even if a put failed, carrying only the keys that were set
            // before the failure.
            array.put(object);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("twitter_pins", array.toString());
        editor.apply();
    }

    /**
     * Overwrites "blocked_pages_preference". getBlockedPages requires both "title" and "link", so
     * a page with a null title or link, whose key put leaves out, ends reading at that entry.
     */
    public static void saveBlockedPages(ArrayList<BlockedPage> pages, Context context) {
        final JSONArray array = new JSONArray();
        for (BlockedPage page : pages) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", page.getTitle());
                object.put("link", page.getLink());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("blocked_pages_preference", array.toString());
        editor.apply();
    }

    /**
     * Writes the same {"title","url"} shape as saveBookmarksTwitter, but under "simple_pins",
     * which getBookmarks reads.
     */
    public static void saveBookmarks(ArrayList<Pin> pins, Context context) {
        final JSONArray array = new JSONArray();
        for (Pin pin : pins) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", pin.getTitle());
                object.put("url", pin.getUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("simple_pins", array.toString());
        editor.apply();
    }

    /**
     * The caller picks the key, and getHoursIntervals must be given the same key. An interval with
     * a null name or time loses that key and makes the reader stop at it.
     */
    public static void saveHoursIntervals(ArrayList<QuietHoursInterval> intervals, Context context, String key) {
        final JSONArray array = new JSONArray();
        for (QuietHoursInterval interval : intervals) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", interval.getName());
                object.put("startTime", interval.getStartTime());
                object.put("endTime", interval.getEndTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, array.toString());
        editor.apply();
    }

    /**
     * Wraps each keyword as an object, e.g. ["a","b"] is stored as [{"title":"a"},{"title":"b"}].
     * getPostKeywords unwraps the same shape under the same caller-supplied key.
     */
    public static void savePostKeywords(ArrayList<String> keywords, Context context, String key) {
        final JSONArray array = new JSONArray();
        for (String keyword : keywords) {
            JSONObject object = new JSONObject();
            try {
                object.put("title", keyword);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, array.toString());
        editor.apply();
    }

    /**
     * Gson maps each stored object onto SearchItems by field name. The "[]" default gives an empty
     * list when nothing has been saved.
     */
    public static ArrayList<SearchItems> getSearchList(Context context){

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(USER_SEARCH, "[]");
        Type type = new TypeToken<ArrayList<SearchItems>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Entries are rebuilt in stored order. A missing "title" or "link" throws, which ends the
     * loop, so only the pages before that entry are returned.
     */
    public static ArrayList<BlockedPage> getBlockedPages(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedPages = preferences.getString("blocked_pages_preference", "[]");

        ArrayList<BlockedPage> pages = new ArrayList<>();
        try {
            JSONArray pagesArray = new JSONArray(storedPages);
            for (int index = 0; index < pagesArray.length(); index++) {
                JSONObject object = pagesArray.getJSONObject(index);
                BlockedPage page = new BlockedPage(
                        object.getString("title"), object.getString("link"));

                pages.add(page);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pages;
    }

    /**
     * Reads what saveBookmarks writes, with the same rules as getBookmarksTwitter: title optional,
     * url required.
     */
    public static ArrayList<Pin> getBookmarks(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedPins = preferences.getString("simple_pins", "[]");

        ArrayList<Pin> pins = new ArrayList<>();
        try {
            JSONArray pinsArray = new JSONArray(storedPins);
            for (int index = 0; index < pinsArray.length(); index++) {
                JSONObject object = pinsArray.getJSONObject(index);
                Pin pin = new Pin();

                pin.setTitle(object.optString("title"));
                pin.setUrl(object.getString("url"));

                pins.add(pin);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pins;
    }

    /**
     * Needs "name", "startTime" and "endTime" in every entry. The first entry missing one ends
     * parsing, and earlier intervals are still returned.
     */
    public static ArrayList<QuietHoursInterval> getHoursIntervals(Context context, String key) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedIntervals = preferences.getString(key, "[]");

        ArrayList<QuietHoursInterval> intervals = new ArrayList<>();
        try {
            JSONArray arrayIntervals = new JSONArray(storedIntervals);
            for (int index = 0; index < arrayIntervals.length(); index++) {
                JSONObject object = arrayIntervals.getJSONObject(index);
                QuietHoursInterval interval = new QuietHoursInterval(object.getString("name"),
                        object.getString("startTime"), object.getString("endTime"));

                intervals.add(interval);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return intervals;
    }

    /**
     * Each entry must be an object with "title". A plain string entry or a missing key stops the
     * loop at that point.
     */
    public static ArrayList<String> getPostKeywords(Context context, String key) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storedKeywords = preferences.getString(key, "[]");

        ArrayList<String> keywords = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(storedKeywords);
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                String keyword = object.getString("title");

                keywords.add(keyword);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keywords;
    }

    /**
     * The parsed list is only checked for null and is not put in the intent, so receivers get just
     * the success flag. A null document returns without sending any broadcast.
     */
    private static void handleSearchResult(Context context, String url, Document document) {

        if (document == null)
            return;

        boolean result = true;

        final Intent intent = new Intent("onSearchFetched");

        // Success requires a div with id "root"; only the first match is handed to SearchHelper.
        Element wrapper = document.select("div#root").first();
        if (wrapper == null){
            result = false;
        }else{
            ArrayList<SearchItems> results = SearchHelper.parseSearchResults(context, wrapper);
            if (results == null)
                result = false;
        }

        intent.putExtra("success", result);

        context.sendBroadcast(intent);

    }

}
