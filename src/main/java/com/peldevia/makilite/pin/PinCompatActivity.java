package com.peldevia.makilite.pin;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that the PIN gate guards; each starts MakiPin itself when "maki_locker"
 * is on.
 */
public abstract class PinCompatActivity extends AppCompatActivity {
}
