package com.elrorio.inet.ftp;

/**
 * Fired when a command is sent to the server.
 */
public class FtpCommandEvent extends FtpEvent {
    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FtpListener listener) {
        // A null listener is skipped rather than causing a failure.
        if (listener != null) {
            listener.commandSent(this);
        }
    }
}
