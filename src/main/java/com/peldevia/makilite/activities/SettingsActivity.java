/*
 * Hosts one settings screen chosen by the "type" extra, with general settings as the fallback, and
 * shows the icon sheet when a ChangeIconEvent arrives. The activity is on the EventBus only
 * between onStart and onStop, so the sheet appears only while the screen is visible. Back closes
 * an open sheet before leaving.
 */
package com.peldevia.makilite.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.peldevia.makilite.R;
import com.peldevia.makilite.settings.NavigationDrawer;
import com.peldevia.makilite.utils.Methods;
import com.peldevia.makilite.utils.ThemeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.base.core.events.ChangeIconEvent;
import app.settings.prefs.BetaPrefsFragment;
import app.settings.prefs.FacebookPrefsFragment;
import app.settings.prefs.GeneralPrefsFragment;
import app.settings.prefs.NotificationsPrefsFragment;
import app.settings.prefs.PrivacyPrefsFragment;
import app.settings.prefs.SpecialSettingsFragment;
import app.ui.handlers.IconChangeMenuFunction;

/**
 * Hosts one settings screen, chosen by the "type" extra that the settings home sends, and the
 * app-icon sheet that the general screen asks for.
 */
public class SettingsActivity extends AppCompatActivity {
    public BottomSheetLayout bottomSheet;
    /**
     * Default preferences, read at creation and exposed through getSettingsPrefs.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is created with it.
        ThemeUtils.setSettingsTheme(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Methods.setSettings(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        bottomSheet = findViewById(R.id.bottomsheet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (preferences.getBoolean("keep_screen", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        String type = getIntent().getStringExtra("type");
        // socials is handled apart: it goes through getFragmentManager rather than the support
        // manager, keeps the default title, and returns before the other screens are considered.
        if ("socials".equals(type)) {
            // On recreation the fragment manager restores the screen itself, so adding it again
            // would stack a second copy.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction().replace(R.id.settings_frame, new NavigationDrawer()).commit();
            }
            return;
        }
        Fragment fragment;
        int title;
        if ("special".equals(type)) {
            fragment = new SpecialSettingsFragment();
            title = R.string.special;
        } else if ("notifications".equals(type)) {
            fragment = new NotificationsPrefsFragment();
            title = R.string.notifications;
        } else if ("facebook".equals(type)) {
            fragment = new FacebookPrefsFragment();
            title = R.string.facebook;
        } else if ("privacy".equals(type)) {
            fragment = new PrivacyPrefsFragment();
            title = R.string.privacy;
        } else if ("beta".equals(type)) {
            fragment = new BetaPrefsFragment();
            title = R.string.features_beta;
        } else {
            fragment = new GeneralPrefsFragment();
            title = R.string.general_settings;
        }
        setTitle(title);
        // Same rule as for socials: the fragment is added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_frame, fragment).commit();
        }
    }

    public SharedPreferences getSettingsPrefs() {
        return preferences;
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Shows the launcher icons; picking one asks to apply it (IconChangeMenuFunction). */
    @Subscribe
    public void onChangeIcon(ChangeIconEvent event) {
        // A new sheet is built for every event, and the menu's item clicks go to
        // IconChangeMenuFunction.invoke.
        IconChangeMenuFunction function = new IconChangeMenuFunction(this);
        MenuSheetView sheet = new MenuSheetView(this, MenuSheetView.MenuType.LIST,
                getString(R.string.change_app_icon), function::invoke);
        sheet.inflateMenu(R.menu.list_icons);
        // Applies the inflated list_icons items to the sheet before it is shown.
        sheet.updateMenu();
        bottomSheet.showWithSheetView(sheet);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sheet first; only a second press leaves the screen.
        if (bottomSheet.isSheetShowing()) {
            bottomSheet.dismissSheet();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
