/*
 * Handles a pick from the icon menu. The item's id is turned into an IconChoice, and a
 * confirmation dialog is shown whose apply button hands that choice to IconApplyClickListener and
 * whose cancel button only dismisses it. After that the activity's bottom sheet is closed if it is
 * showing, and true is returned to report the item as handled.
 */
package app.ui.handlers;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import app.ui.utils.icons.IconChoice;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.peldevia.makilite.activities.SettingsActivity;
import com.peldevia.makilite.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class IconChangeMenuFunction extends Lambda<Boolean> implements Function1<MenuItem, Boolean> {
    public final SettingsActivity activity;

    public IconChangeMenuFunction(SettingsActivity settingsActivity) {
        // Arity 1 for the Kotlin function base class, matching the single MenuItem argument.
        super(1);
        this.activity = settingsActivity;
    }

    @Override
    public Boolean invoke(MenuItem menuItem) {
        int ordinal;
        IconChoice iconChoice;
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Each known icon id maps to a fixed IconChoice ordinal from 1 to 11, and any other id
        // falls to 0; for example, R.id.red_icon gives ordinal 4, so IconChoice.values()[4] is
        // offered.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.black_icon) {
            ordinal = 1;
        } else if (itemId == R.id.facebook_icon) {
            ordinal = 2;
        } else if (itemId == R.id.facebook_old_icon) {
            ordinal = 3;
        } else if (itemId == R.id.red_icon) {
            ordinal = 4;
        } else if (itemId == R.id.orange_icon) {
            ordinal = 5;
        } else if (itemId == R.id.yellow_icon) {
            ordinal = 6;
        } else if (itemId == R.id.green_icon) {
            ordinal = 7;
        } else if (itemId == R.id.light_green_icon) {
            ordinal = 8;
        } else if (itemId == R.id.purple_icon) {
            ordinal = 9;
        } else if (itemId == R.id.pink_icon) {
            ordinal = 10;
        } else if (itemId == R.id.cyan_icon) {
            ordinal = 11;
        } else {
            ordinal = 0;
        }
        iconChoice = IconChoice.values()[ordinal];
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.change_icon_dialog_title);
        builder.setMessage(this.activity.getString(R.string.change_icon_dialog_message));
        builder.setPositiveButton(R.string.apply, new IconApplyClickListener(this.activity, iconChoice));
        builder.setNegativeButton(android.R.string.cancel, DismissClickListener.INSTANCE);
        // The dialog is shown before bottomSheet is checked, so it still appears when bottomSheet
        // is unset and the throw below fires.
        builder.create().show();
        BottomSheetLayout bottomSheetLayout = this.activity.bottomSheet;
        if (bottomSheetLayout != null) {
            if (bottomSheetLayout.isSheetShowing()) {
                BottomSheetLayout bottomSheetLayout2 = this.activity.bottomSheet;
                if (bottomSheetLayout2 != null) {
                    bottomSheetLayout2.dismissSheet(null);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bottomSheet");
                    throw null;
                }
            }
            // Returned whether or not the sheet was showing.
            return Boolean.TRUE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bottomSheet");
        throw null;
    }
}
