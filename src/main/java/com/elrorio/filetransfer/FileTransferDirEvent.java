package com.elrorio.filetransfer;

/**
 * The directory and path of a created or deleted remote directory.
 */
abstract class FileTransferDirEvent extends FileTransferEvent {
    private final String directory;
    private final String path;

    /**
     * Package-private, so only the create and delete directory events in this package can extend
     * it.
     */
    FileTransferDirEvent(Object source, String directory, String path) {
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
}
