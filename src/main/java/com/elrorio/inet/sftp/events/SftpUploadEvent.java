package com.elrorio.inet.sftp.events;

/**
 * Sent when a file has been uploaded.
 */
public class SftpUploadEvent extends SftpTransferEvent {

    public SftpUploadEvent(Object source, String filename, String path, String localPath, long filesize, long time) {
        // All values are kept by SftpTransferEvent.
        super(source, filename, path, localPath, filesize, time);
    }

    /**
     * Routes to upload, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.upload(this);
    }
}
