package com.elrorio.filetransfer;

/**
 * Fired when a command is sent to the server.
 */
public class FileTransferCommandEvent extends FileTransferEvent {
    private final String command;

    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored; the command text is passed on as given, possibly null.
        if (listener != null) {
            listener.commandSent(this);
        }
    }
}
