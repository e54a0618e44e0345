package app.base.core.events;

/**
 * Posted on the EventBus when the user asks to change the launcher icon.
 */
public class ChangeIconEvent {
}
