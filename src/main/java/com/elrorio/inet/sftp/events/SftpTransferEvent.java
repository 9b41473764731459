package com.elrorio.inet.sftp.events;

/**
 * The file, paths, size and time of a finished upload or download.
 */
abstract class SftpTransferEvent extends SftpEvent {

    /**
     * Package-private base, so only the upload and download events here extend it.
     */
    private final String filename;
    private final String path;
    private final String localPath;
    private final long filesize;
    private final long time;

    /**
     * Sizes and time are stored unchecked and unconverted; no unit is applied here.
     */
    SftpTransferEvent(Object source, String filename, String path, String localPath, long filesize, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.filesize = filesize;
        this.time = time;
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

    public long getFilesize() {
        return filesize;
    }

    public long getTime() {
        return time;
    }
}
