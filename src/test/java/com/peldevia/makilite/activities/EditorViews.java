/*
 * Test helpers shared by the editor tests. They drain the main looper, lay out a RecyclerView so
 * its rows exist, and search view trees depth-first for a view by type or by exact text. Each
 * dialog or row lookup idles first, so work posted by an earlier click, such as showing a dialog,
 * has run before the search.
 */
package com.peldevia.makilite.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

/** Finds the views of the editors' lists and dialogs, as a user would reach them. */
final class EditorViews {

    /**
     * Pre-order search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView text(View root, String text) {
        // contentEquals compares exactly, case included, unlike the case-blind button search in
        // BlockedActivityTest.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View latestDialog() {
        idle();
        // This is null if no dialog was ever shown, which makes the next line throw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** Clicks the button of the latest dialog that reads this text. */
    static void press(String button) {
        text(latestDialog(), button).performClick();
        idle();
    }

    static View row(RecyclerView list, int position) {
        idle();
        // A fixed 480 by 800 measure and layout binds view holders for the rows that fit.
        // findViewHolderForAdapterPosition returns null for rows that were not laid out, so the
        // position must be among them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
