/*
 * Builds the whole dialog layout in code inside one vertical LinearLayout and wraps it in an
 * AlertDialog once, in the constructor. Subclasses then fill the content area and add buttons. The
 * fluent setters return T, the subclass type, so calls chain without casts; the unchecked cast
 * holds because each subclass names itself as T. Colours flow one way: a background colour picks a
 * readable text colour through readableOn, and the message and, through onTextColor, the
 * subclass's own views take that colour. Buttons stay sorted by a position tag, with one button
 * per position.
 */
package com.peldevia.makilite.lovely;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The shared part of the app's dialogs: a coloured top with icon and title, a message, content
 * that a subclass adds, and a row of buttons in the buttons colour. Each button closes the dialog,
 * then runs its listener (if any).
 */
@SuppressWarnings("unchecked")
public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {
    protected final Context context;
    protected final AlertDialog dialog;
    protected final LinearLayout root;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    protected final LinearLayout content;
    private final LinearLayout buttons;
    /**
     * Read when each button is made, so buttons added after setButtonsColorRes also take the new
     * colour.
     */
    private int buttonsColor;
    protected int textColor;

    public AbsLovelyDialog(Context context) {
        this(context, 0);
    }

    public AbsLovelyDialog(Context context, int theme) {
        this.context = context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(dp(20), dp(20), dp(20), dp(12));
        icon = new ImageView(context);
        // Hidden until setIcon, so a top with only a title takes no icon space.
        icon.setVisibility(View.GONE);
        top.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(dp(12), 0, 0, 0);
        top.addView(title);
        root.addView(top);
        message = new TextView(context);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setPadding(dp(24), dp(8), dp(24), dp(8));
        // Hidden until setMessage gets non-empty text, so a dialog without a message shows no
        // padded gap.
        message.setVisibility(View.GONE);
        root.addView(message);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(24), 0, dp(24), 0);
        root.addView(content);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), dp(8), dp(8), dp(8));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonsColor = ContextCompat.getColor(context, com.peldevia.makilite.R.color.colorPrimary);
        setTopColor(ContextCompat.getColor(context, com.peldevia.makilite.R.color.colorPrimary));
        // This also calls onTextColor before the subclass constructor has run, so an override must
        // cope with its own fields still being null.
        setBackgroundColor(Color.WHITE);
        // Theme 0 means no explicit theme. Content that subclasses add after this line still
        // shows, because the dialog holds root itself rather than a copy of it.
        dialog = (theme != 0 ? new AlertDialog.Builder(context, theme) : new AlertDialog.Builder(context))
                .setView(root).create();
    }

    private T setTopColor(int color) {
        top.setBackgroundColor(color);
        // The title colour follows the top colour, so a dark top gets white title text.
        title.setTextColor(readableOn(color));
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        return setTopColor(ContextCompat.getColor(context, colorRes));
    }

    private T setBackgroundColor(int color) {
        root.setBackgroundColor(color);
        textColor = readableOn(color);
        message.setTextColor(textColor);
        onTextColor(textColor);
        return (T) this;
    }

    public T setBackgroundColorRes(int colorRes) {
        return setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    private T setButtonsColor(int color) {
        buttonsColor = color;
        // Recolours buttons already added; every child of buttons is a TextView made by addButton.
        for (int i = 0; i < buttons.getChildCount(); i++) ((TextView) buttons.getChildAt(i)).setTextColor(color);
        return (T) this;
    }

    public T setButtonsColorRes(int colorRes) {
        return setButtonsColor(ContextCompat.getColor(context, colorRes));
    }

    public T setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        icon.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setTitle(int titleRes) {
        return setTitle(context.getString(titleRes));
    }

    public T setTitle(CharSequence text) {
        title.setText(text);
        return (T) this;
    }

    public T setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public T setMessage(CharSequence text) {
        message.setText(text);
        // Null and empty text are treated alike and hide the view.
        message.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return (T) this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /** A subclass's own text takes this colour, readable on the background. */
    protected void onTextColor(int color) {
    }

    /** Adds a button that closes the dialog and then runs the action (if any). */
    protected TextView addButton(CharSequence text, int position, Runnable action) {
        TextView button = new TextView(context);
        // Uppercased with the default locale; a null text throws here.
        button.setText(text.toString().toUpperCase());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setTextColor(buttonsColor);
        button.setClickable(true);
        // The position tag orders the row and marks which slot this button fills.
        button.setTag(position);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (action != null) action.run();
        });
        // Finds the first button whose position is not smaller, which keeps the row in ascending
        // position order; with END gravity, a larger position sits further right. Example: with
        // tags [0, 2], adding 1 stops at index 1 and gives [0, 1, 2].
        int index = 0;
        while (index < buttons.getChildCount() && (int) buttons.getChildAt(index).getTag() < position) index++;
        // A button already at this position is removed and the new one takes its index, so each
        // position holds at most one button; adding 1 to [0, 1, 2] replaces the middle button.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ((int) buttons.getChildAt(i).getTag() == position) {
                buttons.removeViewAt(i);
                index = i;
                break;
            }
        }
        buttons.addView(button, index);
        return button;
    }

    static int readableOn(int background) {
        // Weighted luma with weights 0.299, 0.587 and 0.114, scaled to 0..1. Pure red gives 0.299,
        // below 0.5, so the text is white; white gives 1.0, so the text is near-opaque black
        // (alpha 0xDE).
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background)
                + 0.114 * Color.blue(background)) / 255;
        return luminance < 0.5 ? Color.WHITE : 0xDE000000;
    }

    protected int dp(int value) {
        // Truncates toward zero: at density 2.75, dp(20) is 55 px and dp(12) is 33.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
