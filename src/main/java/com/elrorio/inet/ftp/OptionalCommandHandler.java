/*
 * Event handler that receives a NoArgCommand through its visit method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface OptionalCommandHandler extends EventHandler{

    public void visit(NoArgCommand command);
}
