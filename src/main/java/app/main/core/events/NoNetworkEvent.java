package app.main.core.events;

/**
 * Posted on the EventBus when a page finds no network; the main screen shows the offline snackbar.
 */
public class NoNetworkEvent {
}
