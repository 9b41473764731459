package com.elrorio.filetransfer;

/**
 * Fired when a connection to a host is made.
 */
public class FileTransferConnectedEvent extends FileTransferEvent {
    private final String hostname;

    public FileTransferConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored. The hostname is stored without checks and may be null.
        if (listener != null) {
            listener.connected(this);
        }
    }
}
