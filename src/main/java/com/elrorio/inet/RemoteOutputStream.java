/*
 * Streams bytes to a named remote target over a MessageSession. The constructor exchanges a
 * NamedLength opening message and then submits this object to the executor. There, run waits for
 * one reply and records any error it carries as failure. Each write checks that the stream is open
 * and has no recorded failure, then sends a DataMessage wrapping the caller's array slice. close
 * sends a ConstantMessage once and blocks until the background reply task ends.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.net.ConnectionException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class RemoteOutputStream extends OutputStream implements Runnable {

    private final MessageSession connection;
    private final String name;
    private final long timeout;
    private final ExecutorService executor;
    private final byte[] buffer;

    private Future task;
    /**
     * This is volatile because run sets it on the executor thread while write reads it on the
     * caller's thread.
     */
    private volatile IOException failure;
    private boolean closed;

    private static final String closedMessage = xorDecode(xorChars(""));

    public RemoteOutputStream(MessageSession connection, String name, long timeout, ExecutorService executor) throws IOException {
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(name);
        this.name = name;
        this.timeout = timeout;
        Assert.notNull(executor);
        this.executor = executor;
        // A one-byte scratch array that write(int) reuses, passing it through write(byte[]) to
        // write(b, 0, 1).
        buffer = new byte[1];
        openChannel();
        start();
    }

    public void write(int b) throws IOException {
        buffer[0] = (byte)b;
        write(buffer);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        checkOpen();
        checkFailure();
        // DataMessage keeps a reference to b rather than copying it.
        connection.send(new DataMessage(b, off, len));
    }

    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        // The end marker goes out before the wait, because the background task is blocked
        // receiving the remote reply.
        connection.send(new ConstantMessage());
        // Exceptions from the task are swallowed, and a failure recorded by run is not rethrown by
        // close.
        awaitTask();
    }

    public void run() {
        try {
            pump();
        } catch (ConnectionException e) {
            failure = e;
        } catch (Exception e) {
            // Errors other than ConnectionException are wrapped as IOException. After that, one
            // more reply is received and checked, and any error from that second attempt is
            // discarded.
            failure = IOTools.ioException(e);
            flushPending();
        }
    }

    private void start() {
        task = executor.submit(this);
    }

    private void openChannel() throws IOException {
        connection.exchange(new NamedLength(name, timeout));
    }

    private void awaitTask() {
        try {
            task.get();
        } catch (Exception ignore) {
        }
    }

    private void flushPending() {
        try {
            pump();
        } catch (Exception ignore) {
        }
    }

    // Waits for the remote reply and raises any error it reports.
    private void pump() throws IOException {
        Message2 message = connection.receive();
        connection.checkError(message);
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException(closedMessage);
        }
    }

    private void checkFailure() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }

    private static char[] xorChars(String in) {
        char[] out=in.toCharArray();
        if (out.length == 1) {
            out[0]^=21;
        }
        return out;
    }

    private static String xorDecode(char in[]) {
        int mask;
        for (int i = 0, length = in.length; i < length; ) {
            switch (i % 5) {
                case 0: mask=6; break;
                case 1: mask=21; break;
                case 2: mask=24; break;
                case 3: mask=124; break;
                default: mask=21;
            }
            in[i]^=mask;
            i++;
        }
        return new String(in).intern();
    }
}
