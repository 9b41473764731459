package com.elrorio.filetransfer;

/**
 * Receives the events of a file transfer session, whatever the protocol.
 */
public interface FileTransferListener {
    /**
     * One method per event type; each event's accept picks the method to call. FtpTransfer calls
     * these directly, with a fresh event per listener except for download and upload.
     */
    void changeDir(FileTransferChangeDirEvent event);

    void connected(FileTransferConnectedEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void upload(FileTransferUploadEvent event);

    void download(FileTransferDownloadEvent event);

    void progress(FileTransferProgressEvent event);

    void commandSent(FileTransferCommandEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void createDir(FileTransferCreateDirEvent event);
}
