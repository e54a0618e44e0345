/*
 * AppUtils.getMessengerType picks one of these values from the messenger_chooser preference and
 * falls back to MessengerMaki; an empty packageName marks a choice that lives inside the app.
 */
package app.main.core.types;

/**
 * Which messenger the messages tab and the toolbar's messenger item use. The external apps are
 * launched by their package name; the in-app ones have none.
 */
public enum MessengerType {
    Disa("com.disa"),
    MessengerLiteApp("com.facebook.mlite"),
    MessengerApp("com.facebook.orca"),
    MessengerMaki(""),
    SimplifiedMessenger("");

    public final String packageName;

    MessengerType(String packageName) {
        this.packageName = packageName;
    }
}
