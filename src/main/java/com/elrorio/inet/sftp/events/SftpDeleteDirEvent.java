package com.elrorio.inet.sftp.events;

/**
 * Sent when a remote directory has been deleted.
 */
public class SftpDeleteDirEvent extends SftpDirEvent {

    public SftpDeleteDirEvent(Object source, String directory, String path) {
        // The directory and path are kept by SftpDirEvent.
        super(source, directory, path);
    }

    /**
     * Routes to deleteDir, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.deleteDir(this);
    }
}
