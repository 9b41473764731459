package com.elrorio.filetransfer;

/**
 * Fired when a remote file is renamed.
 */
public class FileTransferRenameFileEvent extends FileTransferEvent {
    private final String oldName;
    private final String newName;
    private final String path;

    /**
     * Both names share the single path field; nothing checks that the old and new names differ.
     */
    public FileTransferRenameFileEvent(Object source, String oldName, String newName, String path) {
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

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            listener.renameFile(this);
        }
    }
}
