package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface for object that handles request events.
 *
 * @see RequestEvent
 */
public interface ResponseEventHandler extends EventHandler {

    void handle(RequestEvent event);

}
