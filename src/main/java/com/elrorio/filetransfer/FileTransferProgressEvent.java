package com.elrorio.filetransfer;

/**
 * Fired while a file is transferred; the mode tells the direction.
 */
public class FileTransferProgressEvent extends FileTransferEvent {
    private final String filename;
    private final String absolutePath;
    /**
     * Copied unchanged from the FTP progress event; its values come from the FTP layer.
     */
    private final int mode;
    private final long bytes;
    private final long readBytes;
    private final long totalBytes;

    /**
     * Byte counts are stored as given; nothing here keeps readBytes within totalBytes.
     */
    public FileTransferProgressEvent(Object source, String filename, String absolutePath, int mode, long bytes, long readBytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = absolutePath;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    public String getFilename() {
        return filename;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getMode() {
        return mode;
    }

    public long getBytes() {
        return bytes;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            listener.progress(this);
        }
    }
}
