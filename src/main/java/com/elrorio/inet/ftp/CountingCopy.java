/*
 * Copies a character stream from a Reader to a Writer one character at a time. It counts every
 * character read and notifies a TransferProgressListener whenever the count since the last
 * notification reaches a threshold. readByte advances both counters, transfer drives the loop, and
 * reportProgress resets the batch count after each notification.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.TransferListenerException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class CountingCopy {

    private final Reader reader;

    private final Writer writer;

    private final TransferProgressListener listener;

    /**
     * Number of characters that must build up in pending before the listener is called.
     */
    private final int threshold;

    private long bytesTotal;

    /**
     * Characters read since the last listener call; reset to zero after each report, while
     * bytesTotal keeps growing.
     */
    private int pending;

    final AsciiStreamTransferMode owner;

    public CountingCopy(AsciiStreamTransferMode owner, Reader reader, Writer writer, TransferProgressListener listener, int threshold) {
        this.owner = owner;
        this.reader    = reader;
        this.writer    = writer;
        this.listener  = listener;
        this.threshold = threshold;
    }

    /**
     * Returns the total number of characters copied; an I/O error or listener failure propagates
     * and stops the copy after whatever was already written.
     */
    public long transfer() throws IOException, TransferListenerException {
        int b;
        while ((b = readByte()) != -1) {
            writer.write(b);
            reportProgress();
        }

        // Flushes once after end of stream, so nothing stays buffered in the writer when transfer
        // returns.
        writer.flush();

        return bytesTotal;
    }

    private int readByte() throws IOException {
        int b = reader.read();

        if (b != -1) {
            bytesTotal += 1;
            pending += 1;
        }

        return b;
    }

    /**
     * With threshold 3 and input "abcde", the listener gets (3, 3) after c; d and e leave pending
     * at 2, so they appear only in the returned total of 5. A threshold of zero or less reports
     * after every character.
     */
    private void reportProgress() throws TransferListenerException {
        if (pending >= threshold) {
            listener.dataTransferred(owner, pending, bytesTotal);
            pending = 0;
        }
    }
}
