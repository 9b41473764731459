package com.elrorio.inet.pop;

import java.util.EventObject;

/**
 * A command sent to the POP server.
 */
public class PopCommandEvent extends EventObject {

    private final String command;

    public PopCommandEvent(Pop source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
