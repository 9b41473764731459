/*
 * Callback through which an event handler receives ArgumentCommand4 instances.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ArgumentCommand4Handler extends EventHandler {

    void handleArgumentCommand4(ArgumentCommand4 cmd);
}
