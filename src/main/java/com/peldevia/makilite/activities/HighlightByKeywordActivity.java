/*
 * Keeps a list of keywords stored under the preference key post_highlighted_keywords and lets the
 * user add to it. onCreate loads the keywords into a HighlightedKeywordsAdapter, then shows either
 * the list or an empty placeholder depending on its count. The floating button opens a text input
 * dialog whose confirm handler adds a non-blank keyword and reveals the list when it had been
 * empty. The adapter's keywords are written back on each pause and on destroy. The list and
 * placeholder views live in public static fields, which onDestroy clears only while they still
 * belong to this instance.
 */
package com.peldevia.makilite.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.lovely.LovelyTextInputDialog;
import com.peldevia.makilite.utils.HighlightedKeywordsAdapter;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Objects;

public class HighlightByKeywordActivity extends AppCompatActivity {
    /**
     * Public and static, so any class can reach the current screen's placeholder; set near the end
     * of onCreate and cleared in onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout empty_layout;
    private ArrayList<String> listOfKeywords = new ArrayList<>();
    /**
     * Shared the same way as empty_layout; set inside onCreate's try block.
     */
    public static RecyclerView pins_recycler;
    /**
     * Holds the live keyword list; onPause and onDestroy save from it, not from listOfKeywords.
     */
    HighlightedKeywordsAdapter keywordsAdapter;
    PreferencesUtility keywordStore;

    /**
     * Hides the keyboard, and leaves it hidden when it already is.
     */
    public void closeKeyboard() {
        ((InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView so that any theme it applies is in place when the layout is
        // inflated.
        ThemeUtils.setSettingsTheme(this, this);
        setContentView(R.layout.activity_favorites);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);
        HighlightByKeywordActivity activity = this;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        keywordStore = new PreferencesUtility();
        FloatingActionButton fab = findViewById(R.id.fab);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // With auto night on and ThemeUtils reporting night time, the toolbar is painted black.
        if (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }

        // keep_screen defaults to true, so the screen stays on unless the user switched it off.
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        try {

            // The same key is used for every load and save in this class, so all of them read and
            // write one stored list.
            listOfKeywords = PreferencesUtility.getPostKeywords(this, "post_highlighted_keywords");

            pins_recycler = findViewById(R.id.pins_recyclerView);
            pins_recycler.setLayoutManager(new LinearLayoutManager(this));
            keywordsAdapter = new HighlightedKeywordsAdapter(this, listOfKeywords);
            pins_recycler.setAdapter(keywordsAdapter);

        } catch (Exception ignored) {

        }

        fab.setOnClickListener(v -> {

            LovelyTextInputDialog dialog = new LovelyTextInputDialog(activity);
            dialog.setTitle(R.string.highlight_posts);

            // With no themes_preference saved none of the three checks match, and only the auto
            // night test can pick the dark dialog colours.
            boolean dark_theme = preferences.getString("themes_preference", "").equals("darktheme");
            boolean blue_theme = preferences.getString("themes_preference", "").equals("bluegreydark");
            boolean mred_theme = preferences.getString("themes_preference", "").equals("mreddark");

            // Any of the three dark themes, or auto night at night time, gives the dialog dark
            // colours; everything else gets white with black buttons.
            if (dark_theme || blue_theme || mred_theme || (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(activity))) {
                dialog.setBackgroundColorRes(R.color.drawer_back);
                dialog.setTopColorRes(R.color.drawer_back);
                dialog.setButtonsColorRes(R.color.colorPrimary);
            } else {
                dialog.setBackgroundColorRes(R.color.white);
                dialog.setTopColorRes(R.color.white);
                dialog.setButtonsColorRes(R.color.black);
            }

            dialog.setIcon(R.drawable.star);
            dialog.setConfirmButton(android.R.string.ok, keyword -> {
                // A blank keyword would match every post, so it is dropped.
                if (keyword.trim().isEmpty()) {
                    activity.closeKeyboard();
                    return;
                }

                // Checked before addItem: a count of zero means the placeholder is showing, so the
                // list is revealed and the placeholder hidden before the first keyword lands.
                if (activity.keywordsAdapter.getItemCount() == 0) {
                    pins_recycler.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                }

                activity.closeKeyboard();
                // The keyword is added as typed, untrimmed, and nothing here checks whether it is
                // already in the list.
                activity.keywordsAdapter.addItem(keyword);

            });

            // Cancel adds nothing and only hides the keyboard the dialog brought up.
            dialog.setNegativeButton(android.R.string.cancel, view -> activity.closeKeyboard());
            dialog.show();

        });

        // Looked up outside the try, so the placeholder field is set even if loading the keywords
        // failed.
        empty_layout = findViewById(R.id.empty_layout);

        // Runs outside the try and so needs the adapter built above; a count of zero shows the
        // placeholder, any other count shows the list.
        if (keywordsAdapter.getItemCount() == 0) {
            pins_recycler.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            pins_recycler.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so a missing adapter does not stop the cleanup that follows.
            PreferencesUtility.savePostKeywords(keywordsAdapter.getPostHighlightedKeywords(), this, "post_highlighted_keywords");
        } catch (Exception ignored) {

        }

        SwipeBackHelper.onDestroy(this);
        // Lets go of the static views, unless a newer screen has taken them over.
        if (empty_layout == findViewById(R.id.empty_layout)) {
            empty_layout = null;
            pins_recycler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Not guarded, so it relies on keywordsAdapter having been set in onCreate.
        PreferencesUtility.savePostKeywords(keywordsAdapter.getPostHighlightedKeywords(), this, "post_highlighted_keywords");
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only the field; the adapter keeps the list it was built with in onCreate.
        listOfKeywords = PreferencesUtility.getPostKeywords(this, "post_highlighted_keywords");
    }
}
