/*
 * Enumerates the colour themes and maps a stored preference string back to one of them.
 */
package app.main.core.types;

/**
 * The app's colour themes. prefValue is the themes_preference value that selects the style;
 * DarkBlueOld has none of its own.
 */
public enum ThemeStyle {
    Light(""),
    DarkBlue("darktheme"),
    DarkBlueOld(null),
    MaterialDark("bluegreydark"),
    RedDark("mreddark");

    public final String prefValue;

    ThemeStyle(String prefValue) {
        this.prefValue = prefValue;
    }

    /** The style stored under themes_preference; unknown or empty values give Light. */
    public static ThemeStyle fromPreference(String value) {
        for (ThemeStyle style : values()) {
            // Light's empty value and DarkBlueOld's null are skipped, so neither can be matched.
            // "darktheme" gives DarkBlue, while null, "" or an unknown value fall through to
            // Light.
            if (style.prefValue != null && !style.prefValue.isEmpty() && style.prefValue.equals(value)) {
                return style;
            }
        }
        return Light;
    }
}
