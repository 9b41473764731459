package com.elrorio.filetransfer;

/**
 * Fired when a remote directory is deleted.
 */
public class FileTransferDeleteDirEvent extends FileTransferEvent {
    private final String directory;
    private final String path;

    public FileTransferDeleteDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (listener != null) {
            listener.deleteDir(this);
        }
    }
}
