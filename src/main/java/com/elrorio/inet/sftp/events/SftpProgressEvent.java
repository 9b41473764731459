package com.elrorio.inet.sftp.events;

/**
 * Sent while a file is transferred. The mode is {@link #UPLOAD} or {@link #DOWNLOAD}.
 */
public class SftpProgressEvent extends SftpEvent {

    /**
     * The constructor does not check mode, so values other than these two reach listeners
     * unchanged.
     */
    public static final int UPLOAD = 0;

    public static final int DOWNLOAD = 1;

    private final String filename;
    private final String absolutePath;
    private final int mode;
    private final long bytes;
    private final long readBytes;
    private final long totalBytes;

    /**
     * None of the byte counts is checked against the others or against zero.
     */
    public SftpProgressEvent(Object source, String filename, String absolutePath, int mode, long bytes, long readBytes, long totalBytes) {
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

    /**
     * Routes to progress, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.progress(this);
    }
}
