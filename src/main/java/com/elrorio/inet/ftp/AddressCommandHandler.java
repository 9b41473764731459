/*
 * Event handler that receives a BinaryDataMessage through its visit method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface AddressCommandHandler extends EventHandler{

    public void visit(BinaryDataMessage message);
}
