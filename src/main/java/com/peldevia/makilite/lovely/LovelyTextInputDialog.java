/*
 * Puts one single-line EditText in the content area. The confirm button goes at position 2 and the
 * negative button at position 1, so negative sits left of confirm. Confirm reads the field's text
 * when it is tapped, after the dialog is dismissed.
 */
package com.peldevia.makilite.lovely;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

/** A dialog that asks for one line of text; confirming hands the text to the listener. */
public class LovelyTextInputDialog extends AbsLovelyDialog<LovelyTextInputDialog> {

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    private EditText input;

    public LovelyTextInputDialog(Context context) {
        this(context, 0);
    }

    public LovelyTextInputDialog(Context context, int theme) {
        super(context, theme);
        // When a theme is given, the field is built with it, so it is styled like the dialog.
        input = new EditText(theme != 0 ? new ContextThemeWrapper(context, theme) : context);
        input.setSingleLine(true);
        content.addView(input);
        // The super constructor already called onTextColor while input was still null, so the
        // colour is applied again now that the field exists.
        onTextColor(textColor);
    }

    public LovelyTextInputDialog setConfirmButton(int textRes, OnTextInputConfirmListener listener) {
        addButton(context.getString(textRes), 2, () -> {
            if (listener != null) listener.onTextInputConfirmed(input.getText().toString());
        });
        return this;
    }

    public LovelyTextInputDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        final View[] self = new View[1];
        self[0] = addButton(context.getString(textRes), 1, listener == null ? null : () -> listener.onClick(self[0]));
        return this;
    }

    @Override
    protected void onTextColor(int color) {
        if (input != null) {
            input.setTextColor(color);
            // Keeps the text colour's RGB and sets alpha to 0x80: 0xDE000000 gives 0x80000000, and
            // white gives 0x80FFFFFF.
            input.setHintTextColor((color & 0x00FFFFFF) | 0x80000000);
        }
    }
}
