/*
 * An event object that carries one string to its subscribers; the message is fixed when the object
 * is built.
 */
package app.main.core.events;

/**
 * Posted on the EventBus with a message for the main screen.
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
