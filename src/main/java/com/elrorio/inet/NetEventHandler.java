/*
 * Handler contract for TargetedEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface NetEventHandler extends EventHandler {

    void handle(TargetedEvent event);

}
