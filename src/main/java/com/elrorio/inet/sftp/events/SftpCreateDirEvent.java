package com.elrorio.inet.sftp.events;

/**
 * Sent when a remote directory has been created.
 */
public class SftpCreateDirEvent extends SftpDirEvent {

    public SftpCreateDirEvent(Object source, String directory, String path) {
        // The directory and path are kept by SftpDirEvent.
        super(source, directory, path);
    }

    /**
     * Routes to createDir, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.createDir(this);
    }
}
