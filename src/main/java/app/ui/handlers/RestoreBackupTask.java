/*
 * Restores app preferences from a backup text file as a zero-argument Kotlin function. invoke()
 * checks the path, opens the file and loads the allowed keys and values from string-array
 * resources. It then reads line by line, checking each key and value before writing it into
 * activity.getPrefs(). The outcome is posted to the UI thread as a RestoreResultRunnable with code
 * 0 or 1, and once the stream is opened it is closed on every exit.
 */
package app.ui.handlers;

import com.peldevia.makibase.activities.BackupActivity;
import com.peldevia.makilite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import i.b.a.h.a_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import unnamed.RestoreResultRunnable;

/**
 * Restores preferences from a ".txt" backup whose lines hold a key, a separator and a value.
 */
public final class RestoreBackupTask extends Lambda implements Function0<Unit> {
    /**
     * Supplies the resources, the preferences that are written to and the UI thread for the
     * result.
     */
    public final BackupActivity activity;
    /**
     * Backup file path as given to the constructor; it is opened as is.
     */
    public final String path;

    public RestoreBackupTask(BackupActivity backupActivity, String path) {
        // Arity 0, matching Function0.
        super(0);
        this.activity = backupActivity;
        this.path = path;
    }

    /**
     * Reads the backup line by line and writes each accepted entry straight to
     * activity.getPrefs(). Unknown keys and values outside the allowed sets are dropped silently.
     * Result code 0 is posted to the UI thread after the last line. Code 1 is posted when the path
     * check fails or an IOException stops the read.
     */
    @Override
    public Unit invoke() {
        // Declared outside the try so the finally block can close it.
        FileInputStream fileInputStream = null;
        try {
            // Checked before anything is opened, so a rejected path leaves the stream null and the
            // finally block has nothing to close.
            if (!StringsKt.b(this.path, ".txt", false, 2)) {
                this.activity.runOnUiThread(new RestoreResultRunnable(1, this));
                return Unit.INSTANCE;
            }
            // A missing or unreadable file throws FileNotFoundException here; it is an
            // IOException, so it ends in result code 1.
            fileInputStream = new FileInputStream(new File(this.path));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            // All nine arrays are loaded once, before the loop: two list the keys that may be
            // restored, and seven list the values allowed for particular list keys.
            String[] switchKeys = this.activity.getResources().getStringArray(R.array.backup_values_switch);
            Intrinsics.checkNotNullExpressionValue(switchKeys, "resources.getStringArray\u2026ray.backup_values_switch)");
            String[] listKeys = this.activity.getResources().getStringArray(R.array.backup_values_lists);
            Intrinsics.checkNotNullExpressionValue(listKeys, "resources.getStringArray\u2026rray.backup_values_lists)");
            String[] messengerValues = this.activity.getResources().getStringArray(R.array.messenger_pref);
            Intrinsics.checkNotNullExpressionValue(messengerValues, "resources.getStringArray(R.array.messenger_pref)");
            String[] themeValues = this.activity.getResources().getStringArray(R.array.pref_theme_values);
            Intrinsics.checkNotNullExpressionValue(themeValues, "resources.getStringArray\u2026.array.pref_theme_values)");
            String[] launchValues = this.activity.getResources().getStringArray(R.array.launch_pref);
            Intrinsics.checkNotNullExpressionValue(launchValues, "resources.getStringArray(R.array.launch_pref)");
            String[] browserValues = this.activity.getResources().getStringArray(R.array.browser_pref);
            Intrinsics.checkNotNullExpressionValue(browserValues, "resources.getStringArray(R.array.browser_pref)");
            String[] intervalValues = this.activity.getResources().getStringArray(R.array.intervalPrefValues);
            Intrinsics.checkNotNullExpressionValue(intervalValues, "resources.getStringArray\u2026array.intervalPrefValues)");
            String[] autoPowerValues = this.activity.getResources().getStringArray(R.array.pref_auto_power_values);
            Intrinsics.checkNotNullExpressionValue(autoPowerValues, "resources.getStringArray\u2026y.pref_auto_power_values)");
            String[] savingModeValues = this.activity.getResources().getStringArray(R.array.power_saving_modes);
            Intrinsics.checkNotNullExpressionValue(savingModeValues, "resources.getStringArray\u2026array.power_saving_modes)");
            while (true) {
                // Lines are read until readLine returns null, with no limit on their number or
                // length.
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    Intrinsics.checkNotNull(readLine);
                    // Only lines giving exactly three parts are used; parts 0 and 2 are taken as
                    // key and value and part 1 is ignored, and any other count skips the line
                    // without a trace.
                    List parts = StringsKt.o(readLine, new String[]{" "}, false, 0, 6);
                    if (parts.size() == 3) {
                        String value = (String) parts.get(2);
                        int isBooleanValue;
                        // The value picks the branch: exactly "true" or "false", case-sensitive,
                        // makes a boolean entry, while "True" or "1" goes to the list branch
                        // instead.
                        if (Intrinsics.areEqual("true", value) || Intrinsics.areEqual("false", value)) {
                            isBooleanValue = 1;
                        } else {
                            isBooleanValue = 0;
                        }
                        if (isBooleanValue != 0) {
                            String key = (String) parts.get(0);
                            // A boolean is stored only when a_2.d accepts the key against
                            // switchKeys, and it is written with putBoolean, so "false" stores
                            // false rather than removing the key.
                            if ((a_2.d(switchKeys, key) ? key : null) != null) {
                                this.activity.getPrefs().edit().putBoolean((String) parts.get(0), Boolean.parseBoolean((String) parts.get(2))).apply();
                            }
                        } else {
                            // Non-boolean values come here: keys accepted against listKeys are
                            // matched by name below, and for other keys only font_size is handled.
                            String key = (String) parts.get(0);
                            if ((a_2.d(listKeys, key) ? key : null) != null) {
                                // Each list key has its own allowed-value array; for example, a
                                // messenger_chooser line is stored only if its value passes a_2.d
                                // against the messenger_pref values, and a key accepted by
                                // listKeys that matches none of these names stores nothing.
                                if (Intrinsics.areEqual((String) parts.get(0), "messenger_chooser")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(messengerValues, listValue) ? listValue : null) != null) {
                                        // Each accepted entry gets its own edit().apply(), so
                                        // entries land one by one; if the read fails partway, the
                                        // lines already processed stay written.
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                if (Intrinsics.areEqual((String) parts.get(0), "themes_preference")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(themeValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                if (Intrinsics.areEqual((String) parts.get(0), "themes_preference")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(themeValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                // first_social is checked against launch_pref, and
                                // browser_preference below against browser_pref.
                                if (Intrinsics.areEqual((String) parts.get(0), "first_social")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(launchValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                if (Intrinsics.areEqual((String) parts.get(0), "browser_preference")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(browserValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                // notif_interval values must appear in intervalPrefValues and are
                                // stored as the string read, not as a number.
                                if (Intrinsics.areEqual((String) parts.get(0), "notif_interval")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(intervalValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                if (Intrinsics.areEqual((String) parts.get(0), "auto_power_values")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(autoPowerValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                                if (Intrinsics.areEqual((String) parts.get(0), "saving_mode_preference")) {
                                    String listValue = (String) parts.get(2);
                                    if ((a_2.d(savingModeValues, listValue) ? listValue : null) != null) {
                                        this.activity.getPrefs().edit().putString((String) parts.get(0), (String) parts.get(2)).apply();
                                    }
                                }
                            } else if (Intrinsics.areEqual((String) parts.get(0), "font_size")) {
                                String fontSize = (String) parts.get(2);
                                boolean isNumber = false;
                                try {
                                    // A value that parseInt rejects, such as "12px", throws here
                                    // and leaves isNumber false.
                                    Integer.parseInt(fontSize);
                                    isNumber = true;
                                } catch (NumberFormatException ignored) {
                                    // not a number, the line is skipped
                                }
                                if (isNumber) {
                                    int parseInt = Integer.parseInt((String) parts.get(2));
                                    int inRange;
                                    // The accepted range is 1 to 170 inclusive: "14" and "170" are
                                    // stored, while "0", "171" and "-3" are skipped.
                                    if (1 <= parseInt && 170 >= parseInt) {
                                        inRange = 1;
                                    } else {
                                        inRange = 0;
                                    }
                                    if (inRange != 0) {
                                        // Stored as the original string, not as an int.
                                        this.activity.getPrefs().edit().putString("font_size", (String) parts.get(2)).apply();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // End of file: code 0 is posted even when no line was accepted, as with an
                    // empty file.
                    this.activity.runOnUiThread(new RestoreResultRunnable(0, this));
                    return Unit.INSTANCE;
                }
            }
        } catch (IOException e) {
            // The failure is printed and reported to the UI thread as code 1.
            e.printStackTrace();
            this.activity.runOnUiThread(new RestoreResultRunnable(1, this));
        } finally {
            // Runs on every exit after the stream was opened, including the return at end of file;
            // a failing close is only printed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after an IOException, once code 1 has been posted.
        return Unit.INSTANCE;
    }
}
