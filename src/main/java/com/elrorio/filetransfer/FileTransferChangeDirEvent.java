package com.elrorio.filetransfer;

/**
 * Fired when the remote working directory changes.
 */
public class FileTransferChangeDirEvent extends FileTransferEvent {
    private final String directory;

    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is skipped without error, so callers need no null check before accept.
        if (listener != null) {
            listener.changeDir(this);
        }
    }
}
