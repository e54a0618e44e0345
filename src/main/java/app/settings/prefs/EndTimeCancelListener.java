/*
 * Unchecks the auto-night switch when the end-time dialog is cancelled, for example by back or by
 * a tap outside it. Nothing is saved on this path, because only EndTimeConfirmListener stores the
 * times.
 */
package app.settings.prefs;

import android.content.DialogInterface;

/**
 * Cancelling the end-time picker turns auto night off again.
 */
public final class EndTimeCancelListener implements DialogInterface.OnCancelListener {
    private final SpecialSettingsFragment fragment;

    public EndTimeCancelListener(SpecialSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SpecialSettingsFragment.getAutoNightPreference(fragment).setChecked(false);
    }
}
