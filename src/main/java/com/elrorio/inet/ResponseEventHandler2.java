/*
 * Event handler that receives NamedEvent instances through its one handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler2 extends EventHandler {

    void handle(NamedEvent messageEvent);

}
