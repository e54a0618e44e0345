/*
 * Negative-button handler for the lock-usage reason dialog; its click does nothing but hide the
 * keyboard of the owner's activity.
 */
package app.block.dialog;

import app.main.core.AppUtils;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final LockDurationDialog owner;

    @Override
    public final void onClick(View view) {
        AppUtils.hideKeyboard(owner.activity);
    }

    public CancelClickListener(LockDurationDialog owner) {
        this.owner = owner;
    }
}
