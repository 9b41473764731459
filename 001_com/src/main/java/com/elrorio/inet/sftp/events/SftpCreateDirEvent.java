package com.elrorio.inet.sftp.events;

/**
 * Sent when a remote directory has been created.
 */
public class SftpCreateDirEvent extends SftpEvent {

    private final String directory;
    private final String path;

    public SftpCreateDirEvent(Object source, String directory, String path) {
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

    public void acceptListener(SftpListener listener) {
        listener.createDir(this);
    }
}
