/*
 * Adds neutral, negative and positive buttons through addButton at positions 0, 1 and 2, so they
 * line up in that order from left to right. Setting the same button again replaces it. Each
 * View.OnClickListener is adapted to the Runnable that addButton expects.
 */
package com.peldevia.makilite.lovely;

import android.content.Context;
import android.view.View;

/** A dialog with a title, a message and up to three buttons: neutral, negative, positive. */
public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {
    private static final int NEUTRAL = 0;
    private static final int NEGATIVE = 1;
    private static final int POSITIVE = 2;

    public LovelyStandardDialog(Context context) {
        super(context);
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        button(text, POSITIVE, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        button(context.getString(textRes), NEGATIVE, listener);
        return this;
    }

    public LovelyStandardDialog setNeutralButton(int textRes, View.OnClickListener listener) {
        button(context.getString(textRes), NEUTRAL, listener);
        return this;
    }

    private void button(String text, int position, View.OnClickListener listener) {
        // The listener wants the button as its view, but the button exists only once addButton
        // returns. The one-slot array is filled then and read at click time. A null listener
        // leaves a button that only closes the dialog.
        final View[] self = new View[1];
        self[0] = addButton(text, position, listener == null ? null : () -> listener.onClick(self[0]));
    }
}
