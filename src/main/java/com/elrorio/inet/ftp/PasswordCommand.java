package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

/**
 * The password that a client sends after its user name.
 */
public final class PasswordCommand extends ArgumentReply {

    public PasswordCommand(ConnectionContext context, String argument) {
        super(context, argument);
    }

    /**
     * Uses PasswordCodec.NAME, so the command and its codec report the same name.
     */
    @Override
    public String getName() {
        return PasswordCodec.NAME;
    }

    /**
     * The handler must implement PasswordListener, or the cast throws.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((PasswordListener) handler).handle4(this);
    }
}
