/*
 * Unchecks the auto-night switch when the end-time picker's cancel button is clicked. Neither time
 * is saved, since only the confirm path writes them.
 */
package app.settings.prefs;

import android.view.View;

/**
 * The end-time picker's cancel button turns auto night off again.
 */
public final class EndTimeDismissListener implements View.OnClickListener {
    private final SpecialSettingsFragment fragment;

    public EndTimeDismissListener(SpecialSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SpecialSettingsFragment.getAutoNightPreference(fragment).setChecked(false);
    }
}
