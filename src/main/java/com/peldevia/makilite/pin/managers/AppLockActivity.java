/*
 * Drives a four-digit keypad. Each digit key appends to a buffer, and the fourth digit clears the
 * buffer and hands the entry to onPinEntered. That method either walks the two-step set flow or
 * checks the saved digest. The type, the pending first entry and an attempt counter persist across
 * entries, so the screen acts as a small state machine. Subclasses decide what failure and success
 * mean through the two abstract callbacks.
 */
package com.peldevia.makilite.pin.managers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peldevia.makilite.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PIN screen. Extra "type": ENABLE_PINLOCK (0) sets a new PIN, asked twice;
 * UNLOCK_PIN (4) asks for the saved PIN and cannot be left with back. A right PIN calls
 * onPinSuccess and finishes with RESULT_OK; a wrong one calls onPinFailure. The PIN is kept in
 * the app's preferences as a SHA-256 digest.
 */
public abstract class AppLockActivity extends AppCompatActivity {

    public static final int ENABLE_PINLOCK = 0;
    public static final int UNLOCK_PIN = 4;
    public static final String PREF_PIN = "maki_pin_digest";
    public static final int PIN_LENGTH = 4;

    protected int type;
    /**
     * Counts every full entry, success included: wrong, wrong, right gives onPinFailure(1),
     * onPinFailure(2), then onPinSuccess(3).
     */
    private int attempts = 0;
    /**
     * Holds the first entry while a PIN is being set; null means the next entry is the first.
     */
    private String firstPin;
    private final StringBuilder pin = new StringBuilder();
    private TextView stepView;
    private TextView dotsView;
    private SharedPreferences preferences;

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        type = getIntent().getIntExtra("type", UNLOCK_PIN);
        // With no PIN saved yet there is nothing to ask for: one is set instead.
        if (type == UNLOCK_PIN && preferences.getString(PREF_PIN, null) == null) {
            type = ENABLE_PINLOCK;
        }
        stepView = findViewById(R.id.pin_code_step_textview);
        dotsView = findViewById(R.id.pin_code_dots);
        ViewGroup keys = findViewById(R.id.pin_code_keyboard);
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            // The delete key is matched by id before the Button check, so it is never read as a
            // digit even if it is itself a Button.
            if (key.getId() == R.id.pin_code_delete) {
                key.setOnClickListener(v -> onDeleteKey());
            } else if (key instanceof Button) {
                // The key's label is the digit that gets appended; only direct children of the
                // keyboard get listeners.
                key.setOnClickListener(v -> onDigitKey(((Button) v).getText().toString()));
            }
        }
        stepView.setText(type == ENABLE_PINLOCK ? R.string.pin_code_new : R.string.pin_code_enter);
    }

    private void onDeleteKey() {
        if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
            showDots();
        }
    }

    private void onDigitKey(String digit) {
        pin.append(digit);
        showDots();
        if (pin.length() == PIN_LENGTH) {
            String entered = pin.toString();
            // Cleared before onPinEntered, so the dots empty at once and the next entry starts
            // fresh whatever the outcome.
            pin.setLength(0);
            showDots();
            onPinEntered(entered);
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            dots.append('•');
        }
        dotsView.setText(dots);
    }

    private void onPinEntered(String entered) {
        if (type == ENABLE_PINLOCK) {
            if (firstPin == null) {
                firstPin = entered;
                stepView.setText(R.string.pin_code_confirm);
            } else if (firstPin.equals(entered)) {
                preferences.edit().putString(PREF_PIN, digest(entered)).apply();
                succeed();
            } else {
                // A mismatch drops the first entry, so the user starts over with a new PIN, not
                // just a new confirmation.
                firstPin = null;
                stepView.setText(R.string.pin_code_mismatch);
                onPinFailure(++attempts);
            }
        } else if (digest(entered).equals(preferences.getString(PREF_PIN, null))) {
            succeed();
        } else {
            stepView.setText(R.string.pin_code_wrong);
            onPinFailure(++attempts);
        }
    }

    private void succeed() {
        onPinSuccess(++attempts);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlocking cannot be skipped with back; setting a PIN can be, and then reports
        // RESULT_CANCELED.
        if (type == UNLOCK_PIN) {
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    public static String digest(String pin) {
        try {
            // SHA-256 of the UTF-8 bytes gives 32 bytes, written as 64 lowercase hex characters;
            // %02x pads each byte, so 0x0a becomes "0a".
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
