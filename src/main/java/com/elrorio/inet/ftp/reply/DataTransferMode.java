package com.elrorio.inet.ftp.reply;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A transfer mode of the data connection (stream, compressed, ASCII, block): copies a file to the
 * connection (upload) or from it (download), reporting progress to a listener.
 */
public interface DataTransferMode {
    /**
     * Tells whether the data connection is finished, and closes, once a transfer ends.
     */
    boolean isFinished();

    /**
     * Copies the local source to the connection's stream.
     */
    void upload(InputStream source, OutputStream connection, TransferProgressListener listener);

    /**
     * Copies the connection's stream to the local sink.
     */
    void download(InputStream connection, OutputStream sink, TransferProgressListener listener);
}
