/*
 * Shows the intro layout themed with the app color, and closes when the done button is tapped.
 */
package com.peldevia.makibase.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peldevia.makilite.R;
import com.peldevia.makilite.utils.ThemeUtils;

/** The first-run introduction over the main screen; done closes it. */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place when the window and layout are
        // created.
        ThemeUtils.setAppColor(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_done).setOnClickListener(v -> finish());
    }
}
