package com.elrorio.inet.sftp.events;

/**
 * Sent when a remote file has been renamed.
 */
public class SftpRenameFileEvent extends SftpEvent {

    private final String oldName;
    private final String newName;
    private final String path;

    /**
     * All three strings are stored as given, without null checks.
     */
    public SftpRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    public String getPath() {
        return path;
    }

    /**
     * Routes to renameFile, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.renameFile(this);
    }
}
