package com.elrorio.inet.sftp.events;

/**
 * Told of the events of an SFTP client session.
 */
public interface SftpListener {

    /**
     * Every event type calls exactly one of these through acceptListener, so each must be
     * implemented, even if empty.
     */
    void connected(SftpConnectedEvent event);

    void disconnected(SftpDisconnectedEvent event);

    void changeDir(SftpChangeDirEvent event);

    void listing(SftpListingEvent event);

    void createDir(SftpCreateDirEvent event);

    void deleteDir(SftpDeleteDirEvent event);

    void deleteFile(SftpDeleteFileEvent event);

    void renameFile(SftpRenameFileEvent event);

    void progress(SftpProgressEvent event);

    void download(SftpDownloadEvent event);

    void upload(SftpUploadEvent event);
}
