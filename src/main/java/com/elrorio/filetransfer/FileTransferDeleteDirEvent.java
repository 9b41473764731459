package com.elrorio.filetransfer;

/**
 * Fired when a remote directory is deleted.
 */
public class FileTransferDeleteDirEvent extends FileTransferDirEvent {
    public FileTransferDeleteDirEvent(Object source, String directory, String path) {
        super(source, directory, path);
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored; the directory and path fields live in FileTransferDirEvent.
        if (listener != null) {
            listener.deleteDir(this);
        }
    }
}
