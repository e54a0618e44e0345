/*
 * Exposes greenrobot's process-wide default EventBus through one static field that posters and
 * subscribers share.
 */
package app.core.common.utils;

import org.greenrobot.eventbus.EventBus;

/** Holds the app's one EventBus. */
public final class EventBusHolder {
    public static EventBus eventBus = EventBus.getDefault();

    private EventBusHolder() {
    }
}
