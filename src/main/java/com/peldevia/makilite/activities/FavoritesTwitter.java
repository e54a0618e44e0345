/*
 * Lists the pins kept by getBookmarksTwitter and opens a chosen one in SocialsOpenActivity.
 * onCreate reads them through a PreferencesUtility instance into a TwitterPins adapter, stores
 * that adapter in SocialsOpenActivity's static pins_adapt_twitter field and sets it on the list.
 * The adapter calls loadBookmark when a pin is picked. Whatever the static field holds is saved
 * back on each pause and on destroy. Unlike the other favorites screen there is no drag handling
 * and no night colour for the toolbar.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.Pin;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.utils.TwitterPins;

import java.util.ArrayList;

public class FavoritesTwitter extends AppCompatActivity implements TwitterPins.onBookmarkSelected {

    SharedPreferences preferences;
    RecyclerView pinsRecycler;
    /**
     * Created in onCreate; every load and save of these pins in this class goes through it.
     */
    PreferencesUtility bookmarkStore;
    private ArrayList<Pin> listBookmarksTwitter = new ArrayList<>();
    Toolbar toolbar;

    /**
     * Called when a pin is picked; only the tag is used, as the link to open.
     */
    @Override
    public void loadBookmark(String post_title, String tag) {
        loadPage(tag);
    }

    public void loadPage(String tag) {

        // Other sites open in the in-app browser, not TemplateActivity.
        Intent intent = new Intent(this, SocialsOpenActivity.class);
        intent.putExtra("LINK", tag);

        startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView so that any theme it applies is in place when the layout is
        // inflated.
        ThemeUtils.setSettingsTheme(this, this);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_favorites);
        bookmarkStore = new PreferencesUtility();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        // The shared favorites layout has a floating button this screen does not use, so it is
        // hidden.
        fab.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // keep_screen defaults to true, so the screen stays on unless the user has switched the
        // option off.
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Failures are swallowed, which leaves the static adapter holding whatever it held before
        // this call.
        try {

            listBookmarksTwitter = bookmarkStore.getBookmarksTwitter(this);

            pinsRecycler = findViewById(R.id.pins_recyclerView);
            pinsRecycler.setLayoutManager(new LinearLayoutManager(this));

            // The adapter is kept in a static field of SocialsOpenActivity. onPause and onDestroy save
            // whatever adapter that field holds at the time, so replacing it elsewhere changes
            // what gets written.
            SocialsOpenActivity.pins_adapt_twitter = new TwitterPins(this, listBookmarksTwitter, this);
            pinsRecycler.setAdapter(SocialsOpenActivity.pins_adapt_twitter);

        } catch (Exception ignored) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so a missing adapter does not stop the swipe-back cleanup below.
            bookmarkStore.saveBookmarksTwitter(SocialsOpenActivity.pins_adapt_twitter.getListBookmarks(), this);
        } catch (Exception ignored) {

        }

        SwipeBackHelper.onDestroy(this);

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
        // Not wrapped like onDestroy, so this call needs pins_adapt_twitter to be set when the
        // screen pauses.
        bookmarkStore.saveBookmarksTwitter(SocialsOpenActivity.pins_adapt_twitter.getListBookmarks(), this);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only the field; the adapter keeps the list it was given in onCreate.
        listBookmarksTwitter = bookmarkStore.getBookmarksTwitter(this);
    }


}
