package com.elrorio.inet.sftp.events;

/**
 * Sent when the remote working directory has changed.
 */
public class SftpChangeDirEvent extends SftpEvent {

    /**
     * Stored as given, without a null check.
     */
    private final String directory;

    public SftpChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Double dispatch: each event calls its own listener method, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.changeDir(this);
    }
}
