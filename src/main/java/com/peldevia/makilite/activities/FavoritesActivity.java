/*
 * Shows the saved pins as a list the user can reorder by dragging, and opens a chosen pin in
 * TemplateActivity. onCreate loads the pins through PreferencesUtility into a SimplePins adapter
 * and attaches an ItemTouchHelper built on TouchHelperCallback to the list. The adapter calls back
 * into onStartDrag to begin a drag and into loadBookmark when a pin is picked. The adapter's list
 * is written back on each pause and again on destroy, so the stored order is the order left on
 * screen.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.OnStartDragListener;
import com.peldevia.makilite.utils.Pin;
import com.peldevia.makilite.utils.PreferencesUtility;
import com.peldevia.makilite.utils.SimplePins;
import com.peldevia.makilite.utils.ThemeUtils;
import com.peldevia.makilite.utils.TouchHelperCallback;

import java.util.ArrayList;

public class FavoritesActivity extends AppCompatActivity
        implements OnStartDragListener, SimplePins.onBookmarkSelected {

    RecyclerView pinsRecycler;
    SharedPreferences preferences;
    /**
     * Replaced by the stored pins in onCreate and again in onResume; reassigning it later does not
     * change the list the adapter was built with.
     */
    private ArrayList<Pin> listBookmarks = new ArrayList<>();
    /**
     * Built in onCreate; onStartDrag uses it, so a drag can only start once the try block there
     * has run through.
     */
    private ItemTouchHelper mItemTouchHelper;
    SimplePins pinsAdapter;

    /**
     * Called when a pin is picked; the title is ignored and only the tag is used, as the link to
     * open.
     */
    @Override
    public void loadBookmark(String post_title, String tag) {
        loadPage(tag);
    }

    public void loadPage(String tag) {

        // The tag travels as the LINK extra, which TemplateActivity reads to know what to open.
        Intent intent = new Intent(FavoritesActivity.this, TemplateActivity.class);
        intent.putExtra("LINK", tag);

        startActivity(intent);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView so that any theme it applies is already in place when the
        // layout is inflated.
        ThemeUtils.setSettingsTheme(this, this);
        setContentView(R.layout.activity_favorites);
        Methods.setSettings(this);
        Methods.initSwipeBack(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // With auto night on and ThemeUtils reporting night time, the toolbar is painted black
        // over the theme colour.
        if (preferences.getBoolean("auto_night", false) && ThemeUtils.isNightTime(this)) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        }

        // keep_screen defaults to true, so the screen stays on unless the user has turned the
        // option off.
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setSupportActionBar(toolbar);
        FloatingActionButton fab = findViewById(R.id.fab);
        // The shared layout carries a floating button that this screen has no use for, so it is
        // hidden.
        fab.setVisibility(View.GONE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Any failure while loading or wiring the list is swallowed, leaving pinsAdapter and
        // mItemTouchHelper null; onPause checks for that and onDestroy catches it.
        try {

            listBookmarks = PreferencesUtility.getBookmarks(this);

            pinsRecycler = findViewById(R.id.pins_recyclerView);
            pinsRecycler.setLayoutManager(new LinearLayoutManager(this));
            pinsAdapter = new SimplePins(FavoritesActivity.this, listBookmarks, this, this);
            pinsRecycler.setAdapter(pinsAdapter);

            // The callback is given the same adapter whose list onPause and onDestroy save, so
            // moves made by dragging are what get stored.
            ItemTouchHelper.Callback callback = new TouchHelperCallback(pinsAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(pinsRecycler);

        } catch (Exception ignored) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try covers an onCreate that failed before pinsAdapter was set.
        try {
            PreferencesUtility.saveBookmarks(pinsAdapter.getListBookmarks(), this);
        } catch (Exception ignored) {

        }

        SwipeBackHelper.onDestroy(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow simply closes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause keeps a new order even when onDestroy never runs. With no list
        // loaded there is nothing to save, and the stored pins stay as they are.
        if (pinsAdapter != null) {
            PreferencesUtility.saveBookmarks(pinsAdapter.getListBookmarks(), this);
        }
    }


    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only the field; the list on screen still comes from the adapter built in
        // onCreate.
        listBookmarks = PreferencesUtility.getBookmarks(this);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter, typically from a drag handle, to hand the row to the touch
        // helper.
        mItemTouchHelper.startDrag(viewHolder);
    }


}
