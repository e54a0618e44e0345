/*
 * Robolectric tests for the Lovely dialogs. The tests show a dialog, find its controls by walking
 * the view tree under the dialog's root, click the buttons, and then check the callbacks and
 * whether the dialog is still showing. The helpers at the bottom search the tree in pre-order, and
 * buttons are matched by their visible label.
 */
package com.peldevia.makilite.lovely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peldevia.makilite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LovelyDialogTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void textInputConfirmHandsOnTheTextAndCloses() {
        List<String> entered = new ArrayList<>();
        // The confirm listener receives the typed text; here it is collected into the list.
        LovelyTextInputDialog dialog = new LovelyTextInputDialog(activity, R.style.EditTextTintTheme);
        dialog.setConfirmButton(android.R.string.ok, entered::add);
        dialog.setNegativeButton(android.R.string.cancel, null);
        Dialog shown = dialog.show();
        // The first EditText under the root is the input field.
        find(dialog.root, EditText.class).setText("spoiler");
        // After a click the text reaches the listener once and the dialog closes.
        button(dialog.root, activity.getString(android.R.string.ok)).performClick();
        assertEquals(List.of("spoiler"), entered);
        assertFalse(shown.isShowing());
    }

    @Test
    public void standardButtonClosesThenRunsItsListener() {
        // A one-element array lets the lambda change the count.
        int[] clicks = {0};
        LovelyStandardDialog dialog = new LovelyStandardDialog(activity);
        dialog.setPositiveButton(android.R.string.ok, v -> clicks[0]++);
        dialog.setNegativeButton(android.R.string.cancel, null);
        Dialog shown = dialog.show();
        // Cancel closes the dialog without running the positive listener; the same dialog is then
        // shown again so that OK can be checked.
        button(dialog.root, activity.getString(android.R.string.cancel)).performClick();
        assertEquals(0, clicks[0]);
        assertFalse(shown.isShowing());
        dialog.show();
        button(dialog.root, activity.getString(android.R.string.ok)).performClick();
        assertEquals(1, clicks[0]);
    }

    /**
     * Returns the first clickable TextView whose text matches the label, ignoring case since
     * button labels may be shown in upper case; it throws if none is found.
     */
    private static TextView button(View root, String label) {
        for (TextView t : all(root, TextView.class)) {
            if (t.getText().toString().equalsIgnoreCase(label) && t.isClickable()) return t;
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Returns the first match in pre-order and throws IndexOutOfBoundsException when there is
     * none.
     */
    private static <V> V find(View root, Class<V> type) {
        return all(root, type).get(0);
    }

    /**
     * Recursively collects the root and all its descendants of the given type, parents before
     * children.
     */
    private static <V> List<V> all(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
