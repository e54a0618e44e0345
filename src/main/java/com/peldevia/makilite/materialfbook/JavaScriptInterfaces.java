/*
 * Stores the MainActivity given to its constructor in a final field and declares no methods, so it
 * exposes nothing of its own.
 */
package com.peldevia.makilite.materialfbook;

import com.peldevia.makibase.activities.MainActivity;

/**
 * The "android" bridge of the news feed page. No page script calls into it yet; it holds the
 * main screen it was made for.
 */
public class JavaScriptInterfaces {

    private final MainActivity activity;

    public JavaScriptInterfaces(MainActivity activity) {
        this.activity = activity;
    }
}
