package com.elrorio.filetransfer;

/**
 * Fired when the connection to a host is closed.
 */
public class FileTransferDisconnectedEvent extends FileTransferEvent {
    private final String hostname;

    public FileTransferDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored, as in every event's accept.
        if (listener != null) {
            listener.disconnected(this);
        }
    }
}
