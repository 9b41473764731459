package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link PasswordCommand} events.
 */
public interface PasswordListener extends EventHandler {
    /**
     * Called from PasswordCommand.accept after a cast to this interface.
     */
    void handle4(PasswordCommand passwordCommand);
}
