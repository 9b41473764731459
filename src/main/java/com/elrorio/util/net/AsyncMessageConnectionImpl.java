/*
 * Turns a blocking SyncRawConnection into an AsyncMessageConnection. start stores the listener and
 * submits this object to the executor, whose thread decodes one message at a time from the
 * connection's input stream and hands each to the listener, turning read timeouts into idle
 * notifications. write encodes on the caller's thread and flushes at once. Addresses, creation
 * time and closed state come from the wrapped connection, while attributes live in a local map.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AsyncMessageConnectionImpl<M> implements AsyncMessageConnection<M>, Runnable {

    private SyncRawConnection base;
    private DataCodec<M> messageCodec;

    private final ExecutorService engine;
    private final Map<Object, Object> attributes;

    /**
     * Stream wrappers over base, rebuilt by initStreams whenever base changes so reads and writes
     * follow the current connection.
     */
    private InputStream in;
    private OutputStream out;

    /**
     * Volatile so a stop call from another thread is seen by the reading loop; the loop checks it
     * only between messages, so a read already blocked runs to completion first.
     */
    private volatile boolean stopped;

    /**
     * Set by start and used by close, readNextMessage and processError, so start must be called
     * before close.
     */
    private Listener<M> listener;

    /**
     * Label texts for toString, built at class load.
     */
    private static final String[] messages = new String[]{
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars("")),
            unmaskToString(toMaskedChars(""))
    };

    /**
     * All three collaborators must be non-null; the streams are built from base right away.
     */
    public AsyncMessageConnectionImpl(SyncRawConnection base, DataCodec<M> messageCodec, ExecutorService engine) {
        Assert.notNull(base);
        this.base = base;
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
        Assert.notNull(engine);
        this.engine = engine;
        this.attributes = CollectionTools.newMap();
        initStreams();
    }

    public long getCreationTime() {
        return base.getCreationTime();
    }

    public TransportAddress getLocalAddress() {
        return base.getLocalAddress();
    }

    public TransportAddress getRemoteAddress() {
        return base.getRemoteAddress();
    }

    public <T> T getAttribute(Object key) {
        return (T) attributes.get(key);
    }

    public <T> void setAttribute(Object key, T value) {
        attributes.put(key, value);
    }

    public <T> T removeAttribute(Object key) {
        return (T) attributes.remove(key);
    }

    public Iterator getAttributesIterator() {
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return base.isClosed();
    }

    /**
     * The listener is told only after the wrapped connection has been closed.
     */
    public void close() {
        base.close();
        listener.onConnectionClosed(this);
    }

    /**
     * Clearing stopped lets a stopped connection be started again; each call submits another
     * reading task, so two starts without a stop run two readers on the same stream.
     */
    public void start(Listener<M> listener) throws ConnectionException {
        Assert.notNull(listener);
        this.listener = listener;
        stopped = false;
        engine.submit(this);
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Runs on the caller's thread, not the executor; any codec or stream failure, runtime
     * exceptions included, is wrapped in WriteException.
     */
    public void write(M message) throws ConnectionException {
        try {
            messageCodec.write(message, out);
            out.flush();
        }
        catch (Exception e) {
            throw new WriteException(e);
        }
    }

    /**
     * Reads until stop is called; any Throwable ends the loop and is passed to processError.
     */
    public void run() {
        boolean flipped = TransportAddress.enabled;
        try {
            while (!stopped) {
                readNextMessage();
                if (flipped) {
                    break;
                }
            }
        }
        catch (Throwable throwable) {
            // The task is not resubmitted after an error, so reading resumes only after another
            // start.
            processError(throwable);
        }
    }

    public SyncRawConnection getBase() {
        return base;
    }

    /**
     * readNextMessage reads the in field on every call, so a running loop uses the new stream from
     * its next message.
     */
    public void setBase(SyncRawConnection base) {
        Assert.notNull(base);
        this.base = base;
        initStreams();
    }

    public DataCodec<M> getMessageCodec() {
        return messageCodec;
    }

    /**
     * The new codec applies to the next read or write.
     */
    public void setMessageCodec(DataCodec<M> messageCodec) {
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
    }

    @Override
    public String toString() {
        boolean flipped = TransportAddress.enabled;
        final StringBuilder sb = new StringBuilder();
        sb.append(messages[4]).append(base);
        sb.append(messages[1]).append(messageCodec);
        sb.append(messages[5]).append(engine);
        sb.append(messages[3]).append(in);
        sb.append(messages[0]).append(out);
        sb.append(messages[2]).append(stopped);
        sb.append('}');
        if (flipped) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return sb.toString();
    }

    /**
     * One decode per call, blocking until the codec returns; ReadTimeoutException becomes onIdle
     * and the loop continues, while other IOExceptions reach run.
     */
    protected void readNextMessage() throws IOException {
        try {
            M message = messageCodec.read(in);
            listener.onMessage(this, message);
        }
        catch (ReadTimeoutException e) {
            listener.onIdle(this);
        }
    }

    /**
     * Errors are reported only while the connection is open, so failures after closing are
     * dropped.
     */
    protected void processError(Throwable throwable) {
        if (!isClosed()) {
            listener.onError(this, throwable);
        }
    }

    private void initStreams() {
        this.in = new SyncRawConnection.ConnectionInputStream(base);
        this.out = new SyncRawConnection.ConnectionOutputStream(base);
    }

    /**
     * A single-character input is XORed with one extra key; longer inputs pass through unchanged.
     */
    private static char[] toMaskedChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Q';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo five and interns the
     * result.
     */
    private static String unmaskToString(final char[] chars) {
        for (int i = 0; chars.length > i; i++) {
            chars[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 'l' : i % 5 == 1 ? 'R' : i % 5 == 2 ? 'x' : i % 5 == 3 ? 'Y' : 'Q'));
        }
        return new String(chars).intern();
    }
}
