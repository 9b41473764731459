/*
 * Downloads a named resource over a MessageSession into an OutputStream. start first exchanges a
 * TimedMessage carrying the name and timeout. It then receives messages, writing each
 * DataMessage's slice to the sink and reporting the running byte total to the listener. The first
 * message that is not a DataMessage ends the loop and goes to checkError. A sink write failure or
 * a stop() call sends one CloseRequest, but receiving goes on until that final message arrives. A
 * stored write error is rethrown only at the end.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class DownloadTransfer implements Lifecycle {

    private final MessageSession connection;
    private final String name;
    private final long timeout;
    private final OutputStream sink;
    private final ProgressListener2 listener;

    private Message2 pending;
    /**
     * This is volatile so that a stop() from another thread is seen by the loop thread between
     * chunks.
     */
    private volatile boolean cancelled;
    private long bytesSent;
    private IOException error;
    /**
     * This guards sendEndMarker, so at most one CloseRequest is sent even when both a write
     * failure and a cancel occur.
     */
    private boolean endSent;

    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
    };

    public DownloadTransfer(MessageSession connection, String name, long timeout, OutputStream sink, ProgressListener2 listener) {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(name);
        this.name = name;
        this.timeout = timeout;
        Assert.notNull(sink);
        this.sink = sink;
        Assert.notNull(listener);
        this.listener = listener;
    }

    public void start() throws IOException {
        sendStart();
        transferLoop();
        // It runs after transferLoop, so a sink failure is raised only once the server's final
        // message has been read and checked.
        throwIfError();
    }

    public void stop() {
        cancelled = true;
    }

    public String toString() {
        return strings[5] + connection + strings[1] + name + '\'' + strings[0] + timeout + strings[3] + sink +
               strings[6] + listener + strings[2] + cancelled + strings[7] + bytesSent + strings[4] + error + '}';
    }

    private void sendStart() throws IOException {
        connection.exchange(new TimedMessage(name, timeout));
    }

    // Copies incoming data messages to the sink until a non-data message arrives.
    private void transferLoop() throws IOException {
        int p = HttpRequest.branchFlag;
        fetchNext();
        // Draining goes on after a cancel or an error, so the terminating message is still read
        // and checked by submitResult.
        while (!isDone()) {
            writePending();
            abortIfCancelled();
            fetchNext();
            if (p != 0) {
                break;
            }
        }
        submitResult();
    }

    private void fetchNext() throws IOException {
        pending = connection.receive();
    }

    private boolean isDone() {
        return !(pending instanceof DataMessage);
    }

    private void writePending() throws IOException {
        // Once a write has failed, later chunks are still received but are dropped and not counted
        // toward progress.
        if (hasNoError()) {
            DataMessage incoming = (DataMessage)pending;
            writeChunk(incoming.data, incoming.offset, incoming.length);
            reportProgress(incoming.length);
        }
    }

    private void abortIfCancelled() throws IOException {
        if (cancelled) {
            sendEndMarker();
        }
    }

    private void submitResult() throws ServerErrorException {
        // If checkError throws, start never reaches throwIfError, so a stored write error is not
        // the exception the caller sees.
        connection.checkError(pending);
    }

    private boolean hasNoError() {
        return error == null;
    }

    private void writeChunk(byte[] data, int offset, int length) throws IOException {
        try {
            sink.write(data, offset, length);
        } catch (IOException e) {
            // The exception is kept instead of thrown so the loop can read up to the final
            // message; start rethrows it afterwards.
            sendEndMarker();
            error = e;
        }
    }

    private void reportProgress(int length) {
        // The total is cumulative: chunks of 100 and then 50 bytes report 100 and then 150.
        bytesSent += length;
        listener.onTransferFileProgress(bytesSent);
    }

    private void sendEndMarker() throws IOException {
        if (!endSent) {
            connection.send(new CloseRequest());
            endSent = true;
        }
    }

    private void throwIfError() throws IOException {
        if (error != null) {
            throw error;
        }
    }

    private static char[] xorChars(String in) {
        char[] out=in.toCharArray();
        if (out.length == 1) {
            out[0]^=8;
        }
        return out;
    }

    private static String xorDecode(char in[]) {
        int mask;
        for (int i = 0, length = in.length; i < length; ) {
            switch (i % 5) {
                case 0: mask=31; break;
                case 1: mask=117; break;
                case 2: mask=13; break;
                case 3: mask=35; break;
                default: mask=8;
            }
            in[i]^=mask;
            i++;
        }
        return new String(in).intern();
    }
}
