/*
 * Event handler that receives a CodecEvent through its visit method.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TransferListener2 extends EventHandler{

    public void visit(CodecEvent event);
}
