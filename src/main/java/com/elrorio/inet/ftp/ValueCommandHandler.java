/*
 * Event handler that receives an ArgumentCommand through its visit method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValueCommandHandler extends EventHandler {

    public void visit(ArgumentCommand command);
}
