package com.elrorio.inet.smtp2;

import java.util.EventObject;

/**
 * A command line sent to the SMTP server.
 */
public class CommandSentEvent extends EventObject {

    private final String command;

    /**
     * The command is passed as writeLine sent it, including the suffix it appends to each line.
     */
    public CommandSentEvent(SmtpClient source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
