/*
 * Callback through which an event handler receives PathCommand2 instances.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface PathCommand2Handler extends EventHandler {

    void handlePathCommand2(PathCommand2 cmd);
}
