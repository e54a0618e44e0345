/*
 * An immutable value whose title and icon are set once in the constructor and read through getters
 * by the settings adapter.
 */
package com.peldevia.makilite.menu;

import android.graphics.drawable.Drawable;

/**
 * One row of the settings home: a title and its icon.
 */
public class ModelSettings {
    private final String title;
    private final Drawable icon;

    public ModelSettings(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
