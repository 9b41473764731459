/*
 * Event handler that receives a NoArgCommandAlt through its visit method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface FlagCommandHandler extends EventHandler {
    public void visit(NoArgCommandAlt command);
}
