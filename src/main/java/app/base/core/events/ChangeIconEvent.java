package app.base.core.events;

/**
 * Posted on the EventBus when the user asks to change the app icon; SettingsActivity shows the
 * icon sheet.
 */
public final class ChangeIconEvent {
}
