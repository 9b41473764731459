/*
 * Event handler callback that receives TextItem results through handleResult.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TextVisitor extends EventHandler {
    public void handleResult(TextItem r);
}
