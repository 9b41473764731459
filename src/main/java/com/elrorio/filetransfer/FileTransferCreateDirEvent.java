package com.elrorio.filetransfer;

/**
 * Fired when a remote directory is created.
 */
public class FileTransferCreateDirEvent extends FileTransferDirEvent {
    public FileTransferCreateDirEvent(Object source, String directory, String path) {
        super(source, directory, path);
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored; the directory and path are held by FileTransferDirEvent.
        if (listener != null) {
            listener.createDir(this);
        }
    }
}
