package com.elrorio.filetransfer;

/**
 * Fired when a reply is read from the server.
 */
public class FileTransferResponseEvent extends FileTransferEvent {
    private final String response;

    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        // Stored as given, possibly null or empty.
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            listener.responseReceived(this);
        }
    }
}
