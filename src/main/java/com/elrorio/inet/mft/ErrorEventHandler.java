/*
 * Event listener whose one method receives a LocalizedPropertiesEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ErrorEventHandler extends EventHandler {

    void handle(LocalizedPropertiesEvent event);
}
