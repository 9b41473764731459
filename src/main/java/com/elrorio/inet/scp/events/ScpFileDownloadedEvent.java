package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * Sent when a file copy has completed.
 */
public final class ScpFileDownloadedEvent extends ScpTransferCompletedEvent {

    public ScpFileDownloadedEvent(Scp source, String filename, long size, long time) {
        super(source, filename, size, time);
    }

    /**
     * Dispatches to fileDownloaded. The filename, size and time are held by the superclass.
     */
    public void accept(ScpEventListener listener) {
        listener.fileDownloaded(this);
    }
}
