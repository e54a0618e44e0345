/*
 * An immutable row value: its three public final fields are set once in the constructor and read
 * directly by the menu adapter.
 */
package com.peldevia.makilite.menu;

import android.graphics.drawable.Drawable;

/** One row of the menu page: a title, the link it opens and its icon. */
public class ModelMain {

    public final String title;
    public final String link;
    public final Drawable icon;

    public ModelMain(String title, String link, Drawable icon) {
        this.title = title;
        this.link = link;
        this.icon = icon;
    }
}
