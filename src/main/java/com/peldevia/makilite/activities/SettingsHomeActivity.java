/*
 * Shows the top-level settings menu as a RecyclerView of labelled icons and opens the matching
 * screen when a row is tapped. setUpRecyclerView prepares the list and its layout manager.
 * populateRecyclerView then fills it and maps each tap position to SettingsActivity with a "type"
 * extra, or to AboutActivity for the last row. Leaving through back or the toolbar's up arrow does
 * not just close this screen: restartApp relaunches SLoginActivity in a cleared task, so the
 * launch routing runs again against the current preferences.
 */
package com.peldevia.makilite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldevia.makilite.R;
import com.peldevia.makilite.menu.AdapterSettings;
import com.peldevia.makilite.menu.ModelSettings;
import com.peldevia.makilite.menu.RecyclerItemClickListener;
import com.peldevia.makilite.pin.PinCompatActivity;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.ThemeUtils;

import java.util.ArrayList;

public class SettingsHomeActivity extends PinCompatActivity {
    SharedPreferences preferences;

    private RecyclerView recyclerView;

    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the task, this one included, before
     * SLoginActivity starts, and NO_ANIMATION suppresses the transition.
     */
    private void restartApp() {
        Intent intent = new Intent(this, SLoginActivity.class);
        intent.putExtra("apply_changes_to_app", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void populateRecyclerView() {
        // Row order here sets the tap positions handled below. Eight rows are added, at indexes 0
        // to 7, and the switch must be kept in step whenever rows are added, removed or reordered.
        ArrayList<ModelSettings> modelSettings = new ArrayList<>();

        modelSettings.add(new ModelSettings(getString(R.string.special), ResourcesCompat.getDrawable(getResources(), R.drawable.emoticon_excited, null)));
        modelSettings.add(new ModelSettings(getString(R.string.general_settings), ResourcesCompat.getDrawable(getResources(), R.drawable.settings, null)));
        modelSettings.add(new ModelSettings(getString(R.string.notifications), ResourcesCompat.getDrawable(getResources(), R.drawable.bell, null)));
        modelSettings.add(new ModelSettings(getString(R.string.manage), ResourcesCompat.getDrawable(getResources(), R.drawable.menu, null)));
        modelSettings.add(new ModelSettings(getString(R.string.facebook), ResourcesCompat.getDrawable(getResources(), R.drawable.facebook_white, null)));
        modelSettings.add(new ModelSettings(getString(R.string.privacy), ResourcesCompat.getDrawable(getResources(), R.drawable.lock, null)));
        new ModelSettings(getString(R.string.donation), ResourcesCompat.getDrawable(getResources(), R.drawable.gift_variant, null));
        modelSettings.add(new ModelSettings(getString(R.string.features_beta), ResourcesCompat.getDrawable(getResources(), R.drawable.hammer, null)));
        modelSettings.add(new ModelSettings(getString(R.string.preference_about_category), ResourcesCompat.getDrawable(getResources(), R.drawable.information_outline, null)));

        AdapterSettings adapter = new AdapterSettings(modelSettings);

        recyclerView.setAdapter(adapter);

        // Taps are detected by a touch listener on the recycler rather than inside the adapter;
        // long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Example: tapping the third row, position 2, opens SettingsActivity with type
                // "notifications"; position 6 is the beta row, and 7 opens AboutActivity with no
                // extra.
                switch (position) {
                    case 0: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "special");
                        startActivity(i);
                        break;
                    }
                    case 1: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "general");
                        startActivity(i);
                        break;
                    }
                    case 2: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "notifications");
                        startActivity(i);
                        break;
                    }
                    case 3: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "socials");
                        startActivity(i);
                        break;
                    }
                    case 4: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "facebook");
                        startActivity(i);
                        break;
                    }
                    case 5: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "privacy");
                        startActivity(i);
                        break;
                    }
                    case 6: {
                        Intent i = new Intent(SettingsHomeActivity.this, SettingsActivity.class);
                        i.putExtra("type", "beta");
                        startActivity(i);
                        break;
                    }
                    case 7: {
                        Intent intent = new Intent(SettingsHomeActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void setUpRecyclerView() {
        // themes_preference defaults to empty, which matches neither dark theme, so in that case
        // the recycler keeps its layout background.
        boolean isBlueGreyDark = preferences.getString("themes_preference", "").equals("bluegreydark");
        boolean isMRedDark = preferences.getString("themes_preference", "").equals("mreddark");
        recyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that changes to the adapter's content do not change the recycler's
        // own size, which lets it skip some layout passes.
        recyclerView.setHasFixedSize(true);

        if (isBlueGreyDark || isMRedDark) {
            recyclerView.setBackgroundColor(getResources().getColor(R.color.dark_theme_main));
        }


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SettingsHomeActivity.this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * super is not called, so back never simply pops this screen; the app restarts through
     * restartApp instead.
     */
    @Override
    public void onBackPressed() {
        restartApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setAppColor(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_home);
        Methods.setSettings(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Must run before populateRecyclerView, which sets the adapter on the recyclerView field
        // assigned here.
        setUpRecyclerView();

        populateRecyclerView();

        setSupportActionBar(toolbar);

        // keep_screen defaults to true, as it does in QuietHoursActivity.
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);

        MenuItem makiPlus = menu.findItem(R.id.maki_plus);

        preferences.getBoolean("maki_plus", true);

        // The maki_plus item is hidden unconditionally, whatever the stored preference holds.
        makiPlus.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it also restarts the app rather than only
            // finishing this screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.maki_plus: {
                Intent intent = new Intent(this, PlusActivity.class);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
