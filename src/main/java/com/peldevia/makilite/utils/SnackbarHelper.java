/*
 * Stateless: each call reads the theme choice from the default SharedPreferences and recolours the
 * given snackbar's view in place.
 */
package com.peldevia.makilite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.peldevia.makilite.R;

public class SnackbarHelper {

    /**
     * Colours a snackbar for the chosen theme: black on the dark themes, the primary colour
     * otherwise, with white text and action.
     */
    public static void configSnackbar(Context context, Snackbar snackbar) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = preferences.getString("themes_preference", "");
        // Only these three stored values count as dark, and auto_night is not consulted, so unlike
        // ThemeUtils.isDarkTheme a night-time switch keeps the primary colour here. A missing
        // value reads as '' and counts as light.
        boolean dark = theme.equals("darktheme") || theme.equals("bluegreydark") || theme.equals("mreddark");
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context,
                dark ? R.color.black : R.color.colorPrimary));
        int white = ContextCompat.getColor(context, R.color.white);
        snackbar.setActionTextColor(white);
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        // This check is needed because the message view is found by Material's own id. Without
        // that view, only the background and action colours change.
        if (text != null) {
            text.setTextColor(white);
        }
    }
}
