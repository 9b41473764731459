package com.elrorio.inet.ftp;

/**
 * Receives the events of an FTP session.
 */
public interface FtpListener {
    /**
     * Each event class calls one of these from its accept method, so a new event type needs its
     * own method here, and every implementation must add it.
     */
    void changeDir(FtpChangeDirEvent event);

    void deleteFile(FtpDeleteFileEvent event);

    void deleteDir(FtpDeleteDirEvent event);

    void renameFile(FtpRenameFileEvent event);

    void createDir(FtpCreateDirEvent event);

    void commandSent(FtpCommandEvent event);

    void connected(FtpConnectedEvent event);

    void connectionLost(FtpConnectionLostEvent event);

    void disconnected(FtpDisconnectedEvent event);

    void download(FtpDownloadEvent event);

    void listing(FtpListingEvent event);

    void progress(FtpProgressEvent event);

    void responseReceived(FtpResponseEvent event);

    void upload(FtpUploadEvent event);
}
