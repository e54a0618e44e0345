/*
 * Holds one more-page entry whose drawable and colour are resolved once, at construction. The two
 * constructors are told apart by the type of the second argument: a String address or an int
 * colour resource.
 */
package app.messenger.core.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * An entry of the more page: a link (a path under the Facebook site) or an action row drawn in a
 * colour, each with a title and an icon.
 */
public class MenuItem2 {

    public final String title;
    public final String url;
    public final Drawable icon;
    /** The row's colour for an action row, else 0. */
    public final int color;

    public MenuItem2(String title, String url, int iconRes, Context context) {
        this.title = title;
        this.url = url;
        // Without a context the icon is null.
        this.icon = context != null ? ContextCompat.getDrawable(context, iconRes) : null;
        this.color = 0;
    }

    public MenuItem2(String title, int colorRes, int iconRes, Context context) {
        this.title = title;
        this.url = null;
        this.icon = context != null ? ContextCompat.getDrawable(context, iconRes) : null;
        // Without a context the colour falls back to 0 as well.
        this.color = context != null ? ContextCompat.getColor(context, colorRes) : 0;
    }
}
