package com.elrorio.filetransfer;

/**
 * Fired when a remote file is deleted.
 */
public class FileTransferDeleteFileEvent extends FileTransferEvent {
    /**
     * The file name and its path are kept as separate fields; neither is checked for null.
     */
    private final String file;
    private final String path;

    public FileTransferDeleteFileEvent(Object source, String file, String path) {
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

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            listener.deleteFile(this);
        }
    }
}
