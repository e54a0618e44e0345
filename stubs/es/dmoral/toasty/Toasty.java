/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry serves: coloured toasts
 * with an optional icon. Only the members the app calls.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class Toasty {
    private static final int INFO = 0xFF3F51B5;
    private static final int SUCCESS = 0xFF388E3C;
    private static final int WARNING = 0xFFFFA900;
    private static final int ERROR = 0xFFD50000;
    private static final int NORMAL = 0xFF353A3E;

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, withIcon ? android.R.drawable.ic_dialog_info : 0, INFO, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, withIcon ? android.R.drawable.checkbox_on_background : 0, SUCCESS, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, withIcon ? android.R.drawable.ic_dialog_alert : 0, WARNING, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, withIcon ? android.R.drawable.ic_delete : 0, ERROR, duration);
    }

    /** A toast in the given colours; with shouldTint the background takes tintColor. */
    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor,
                               int textColor, int duration, boolean withIcon, boolean shouldTint) {
        TextView text = textView(context, message, shouldTint ? tintColor : NORMAL, textColor);
        if (withIcon && icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            text.setCompoundDrawables(icon, null, null, null);
        }
        return toast(context, text, duration);
    }

    /**
     * The icons here are the platform's own drawables, drawn in their own colours. The library
     * uses its own icons and tints them with the text colour.
     */
    private static Toast make(Context context, CharSequence message, int iconRes, int color, int duration) {
        TextView text = textView(context, message, color, Color.WHITE);
        if (iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(context, iconRes);
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                text.setCompoundDrawables(icon, null, null, null);
            }
        }
        return toast(context, text, duration);
    }

    private static TextView textView(Context context, CharSequence message, int background, int textColor) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setCompoundDrawablePadding(pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(pad * 2);
        text.setBackground(shape);
        return text;
    }

    @SuppressWarnings("deprecation")
    private static Toast toast(Context context, TextView view, int duration) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
