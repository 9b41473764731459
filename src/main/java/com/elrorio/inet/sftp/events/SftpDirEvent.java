package com.elrorio.inet.sftp.events;

/**
 * The directory and path of a created or deleted remote directory.
 */
abstract class SftpDirEvent extends SftpEvent {

    /**
     * Package-private base, so only the create and delete events here extend it. Values are stored
     * unchecked.
     */
    private final String directory;
    private final String path;

    SftpDirEvent(Object source, String directory, String path) {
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
