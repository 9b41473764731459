package com.elrorio.filetransfer;

/**
 * Fired when a file has been downloaded.
 */
public class FileTransferDownloadEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;
    private final boolean resumed;

    /**
     * All values are stored as given; no range or null checks are made on size or time.
     */
    public FileTransferDownloadEvent(Object source, String filename, String path, String localPath, long size, long time, boolean resumed) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.resumed = resumed;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored. FtpTransfer always builds this event with resumed set to
        // false.
        if (listener != null) {
            listener.download(this);
        }
    }
}
