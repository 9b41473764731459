package com.elrorio.inet.sftp.events;

/**
 * Sent when a remote file has been deleted.
 */
public class SftpDeleteFileEvent extends SftpEvent {

    private final String file;
    private final String path;

    /**
     * Both names are stored as given, without null checks.
     */
    public SftpDeleteFileEvent(Object source, String file, String path) {
        super(source);
        this.file = file;
        this.path = path;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    /**
     * Routes to deleteFile, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.deleteFile(this);
    }
}
