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
        super(1);
        this.activity = settingsActivity;
    }

    @Override
    public Boolean invoke(MenuItem menuItem) {
        int i;
        IconChoice iconChoice;
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The numbers are IconChoice ordinals and must follow the enum order. Any unlisted item id
        // falls back to ordinal 0.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.black_icon) {
            i = 1;
        } else if (itemId == R.id.facebook_icon) {
            i = 2;
        } else if (itemId == R.id.facebook_old_icon) {
            i = 3;
        } else if (itemId == R.id.red_icon) {
            i = 4;
        } else if (itemId == R.id.orange_icon) {
            i = 5;
        } else if (itemId == R.id.yellow_icon) {
            i = 6;
        } else if (itemId == R.id.green_icon) {
            i = 7;
        } else if (itemId == R.id.light_green_icon) {
            i = 8;
        } else if (itemId == R.id.purple_icon) {
            i = 9;
        } else if (itemId == R.id.pink_icon) {
            i = 10;
        } else if (itemId == R.id.cyan_icon) {
            i = 11;
        } else {
            i = 0;
        }
        SettingsActivity settingsActivity = this.activity;
        iconChoice = IconChoice.values()[i];
        // Nothing changes until the dialog's apply button runs IconApplyClickListener; cancel only
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
        builder.setTitle(R.string.change_icon_dialog_title);
        builder.setMessage(settingsActivity.getString(R.string.change_icon_dialog_message));
        builder.setPositiveButton(R.string.apply, new IconApplyClickListener(settingsActivity, iconChoice));
        builder.setNegativeButton(android.R.string.cancel, DismissClickListener.INSTANCE);
        builder.create().show();
        // bottomSheet must be initialised. A null field throws an uninitialized-property
        // exception, even though the dialog is already showing by then.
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
            // TRUE marks the menu item as handled.
            return Boolean.TRUE;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bottomSheet");
        throw null;
    }
}
