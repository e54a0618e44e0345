/*
 * Shows a dialog with an editable shortcut name, prefilled from title, and the optional icon.
 * Pressing OK hands this fragment to the hosting activity, so that activity must implement
 * CreateHomeScreenSchortcutListener or the cast throws ClassCastException. Cancel only closes the
 * dialog.
 */
package com.peldevia.makilite.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.peldevia.makilite.R;

/** Asks for the name of a home-screen shortcut, then hands the dialog to the hosting activity. */
public class CreateShortcut extends AppCompatDialogFragment {

    public interface CreateHomeScreenSchortcutListener {
        void onCreateHomeScreenShortcut(AppCompatDialogFragment dialog);
    }

    private Bitmap icon;
    private String title;

    /**
     * Builds a separate fragment and fills its fields. The instance it is called on is left
     * unchanged, so any CreateShortcut can act as the factory.
     */
    public CreateShortcut newInstance(Bitmap icon, String title) {
        CreateShortcut dialog = new CreateShortcut();
        dialog.icon = icon;
        dialog.title = title;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.create_shortcut, null);
        EditText name = view.findViewById(R.id.shortcut_name_edittext);
        name.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.addHome)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        ((CreateHomeScreenSchortcutListener) requireActivity()).onCreateHomeScreenShortcut(this))
                .setNegativeButton(android.R.string.cancel, null);
        // With no icon the dialog shows none. The bitmap is wrapped with the fragment's resources,
        // so it is scaled for the screen density.
        if (icon != null) builder.setIcon(new BitmapDrawable(getResources(), icon));
        return builder.create();
    }
}
