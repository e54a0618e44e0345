/*
 * Applies a chosen launcher icon once the user confirms. Every launcher alias whose name differs
 * from the new icon's alias is disabled through the package manager, the new icon's alias is then
 * enabled, and the choice is saved as its index in IconChoice so the next change can read it back.
 */
package app.ui.handlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import app.main.core.AppUtils;
import app.ui.utils.icons.IconChoice;
import com.peldevia.makilite.activities.SettingsActivity;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class IconApplyClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final IconChoice newIcon;

    public IconApplyClickListener(SettingsActivity settingsActivity, IconChoice iconChoice) {
        this.activity = settingsActivity;
        this.newIcon = iconChoice;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Context context = this.activity;
        Intrinsics.checkNotNullParameter(context, "context");
        // A missing setting defaults to index 0.
        int selectedIndex = this.activity.getSettingsPrefs().getInt("maki_selected_icon", 0);
        IconChoice prevIcon = IconChoice.values()[selectedIndex];
        Intrinsics.checkNotNullParameter(prevIcon, "previousIcon");
        Intrinsics.checkNotNullParameter(newIcon, "newIcon");
        IconChoice[] values = IconChoice.values();
        ArrayList<IconChoice> otherIcons = new ArrayList<>();
        // Only the first 12 IconChoice values are scanned, and matching is by aliasName, so any
        // value that shares the new icon's alias is left enabled.
        for (int index = 0; index < 12; index++) {
            IconChoice icon = values[index];
            if (!Intrinsics.areEqual(icon.aliasName, newIcon.aliasName)) {
                otherIcons.add(icon);
            }
        }
        // disable every launcher alias except the chosen one
        for (IconChoice icon : otherIcons) {
            // The stored alias holds the placeholder pckgName, which is replaced by the real
            // package name to form the component's class name.
            String aliasName = icon.aliasName;
            // DONT_KILL_APP keeps the app running while aliases switch.
            context.getPackageManager()
                    .setComponentEnabledSetting(new ComponentName(AppUtils.packageNameOf(context),
                    aliasName.replace("pckgName", AppUtils.packageNameOf(context))),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // The chosen alias is enabled last, after all the others have been switched off.
        String aliasName = newIcon.aliasName;
        context.getPackageManager()
                .setComponentEnabledSetting(new ComponentName(AppUtils.packageNameOf(context),
                aliasName.replace("pckgName", AppUtils.packageNameOf(context))),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Intrinsics.checkNotNullParameter(newIcon, "appIcon");
        // The saved value is the icon's index in IconChoice.values(), under the same key read at
        // the start of onClick; for example, the fifth value saves 4.
        editor.putInt("maki_selected_icon", ArraysKt.indexOf(IconChoice.values(), newIcon)).apply();
    }
}
