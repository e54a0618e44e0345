/*
 * Runs the search panel. open shows the field with the query history and registers a receiver, and
 * search moves the query to the top of the history and asks PreferencesUtility to fetch results.
 * When a fetch reports success, the receiver swaps in a results adapter. close hides everything
 * and unregisters the receiver; the open flag keeps repeated open or close calls from registering
 * or unregistering twice. The activity is cast to both adapters' Listener interfaces, so it must
 * implement them. The history lives only in this object and is lost when the controller is
 * rebuilt.
 */
package app.main.core.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.AppUtils;
import app.main.core.adapters.HistoryAdapter;
import app.main.core.adapters.SearchAdapter;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.PreferencesUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's search: a field under the toolbar and a list over the pages. A query is
 * fetched from the site's search page; the results show when the "onSearchFetched" broadcast
 * arrives. The activity is the lists' listener.
 */
public class SearchController {
    public static final String SEARCH_URL = "https://m.facebook.com/search/top/?q=";

    private final Activity activity;
    private final SharedPreferences preferences;
    private final View searchLayout;
    private final EditText input;
    private final RecyclerView list;
    private final List<String> history = new ArrayList<>();
    private boolean open;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver acts only while the panel is open and only on a broadcast with
            // "success" true; the results are read from PreferencesUtility.getSearchList, not from
            // the intent.
            if (open && intent.getBooleanExtra("success", false)) {
                list.setAdapter(new SearchAdapter(PreferencesUtility.getSearchList(activity), (SearchAdapter.Listener) activity));
            }
        }
    };

    public SearchController(Activity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
        searchLayout = activity.findViewById(R.id.search_layout);
        input = activity.findViewById(R.id.search_input);
        list = activity.findViewById(R.id.search_results);
        // The constructor uses these views at once, so they must already be in the activity's
        // layout when it runs.
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Any editor action starts a search, not only one particular IME action; returning true
        // consumes the action.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        activity.findViewById(R.id.search_close).setOnClickListener(v -> close());
    }

    public boolean isOpen() {
        return open;
    }

    /** Shows the field and the earlier queries. */
    public void open() {
        if (!open) {
            // The receiver is registered only on the change from closed to open, so calling open
            // again does not register it twice.
            activity.registerReceiver(receiver, new IntentFilter("onSearchFetched"));
        }
        open = true;
        searchLayout.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        // Each open shows the history again, replacing any results that were on screen.
        list.setAdapter(new HistoryAdapter(history, (HistoryAdapter.Listener) activity));
        input.requestFocus();
    }

    public void close() {
        if (open) {
            // Unregistering only while open mirrors the registration; unregistering a receiver
            // that is not registered throws IllegalArgumentException.
            activity.unregisterReceiver(receiver);
        }
        open = false;
        searchLayout.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        AppUtils.hideKeyboard(activity);
    }

    /** Fetches the results for the query and keeps it at the top of the history. */
    public void search(String query) {
        query = query.trim();
        if (query.isEmpty()) {
            return;
        }
        // Removing first keeps each query once: with history [b, a], searching "a" gives [a, b].
        history.remove(query);
        history.add(0, query);
        // The encoded query is passed separately from the base URL.
        PreferencesUtility.fetchSearchQuery(activity, SEARCH_URL, encode(query));
    }

    public static String encode(String query) {
        try {
            // Spaces become "+" and reserved characters become percent escapes, so "a&b c" gives
            // "a%26b+c". Java guarantees UTF-8 support, so the raw-query fallback is not expected
            // to run.
            return URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return query;
        }
    }
}
