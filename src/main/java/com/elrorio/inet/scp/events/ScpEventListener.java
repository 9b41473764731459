package com.elrorio.inet.scp.events;

/**
 * Told of the events of an SCP client.
 */
public interface ScpEventListener {

    void connected(ScpConnectedEvent event);

    void disconnected(ScpDisconnectedEvent event);

    void progress(ScpTransferProgressEvent event);

    /**
     * Each event's accept method picks which of these methods is called.
     */
    void fileDownloaded(ScpFileDownloadedEvent event);
}
