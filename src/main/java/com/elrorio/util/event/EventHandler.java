package com.elrorio.util.event;

/**
 * Marks a handler of {@link AbstractEvent}s; it is bound to an event class through
 * {@link EventContext#bind(Class, EventHandler)}, and each event casts it to the handler type it calls.
 */
public interface EventHandler {
}
