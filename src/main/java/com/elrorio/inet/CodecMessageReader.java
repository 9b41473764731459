/*
 * Offers a blocking read of VisitableMessage values from an InputStream and hands each decode to
 * the supplied DataCodec. It only reads: write throws, and the connection metadata and attribute
 * methods return fixed defaults without keeping any state.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncMessageConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class CodecMessageReader implements SyncMessageConnection<VisitableMessage> {

    private InputStream input;
    private DataCodec<VisitableMessage> codec;

    /**
     * Assert checks that both arguments are non-null before each field is set.
     */
    public CodecMessageReader(InputStream input, DataCodec<VisitableMessage> codec) {
        Assert.notNull(input);
        this.input = input;
        Assert.notNull(codec);
        this.codec = codec;
    }

    @Override
    public long getCreationTime() {
        return 0;
    }

    @Override
    public TransportAddress getLocalAddress() {
        return null;
    }

    @Override
    public TransportAddress getRemoteAddress() {
        return null;
    }

    @Override
    public <T> T getAttribute(Object name) {
        return null;
    }

    @Override
    public <T> void setAttribute(Object name, T attribute) {

    }

    @Override
    public <T> T removeAttribute(Object name) {
        return null;
    }

    @Override
    public Iterator getAttributesIterator() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    /**
     * Does nothing, so the InputStream stays open and whoever supplied it must close it.
     */
    @Override
    public void close() {

    }

    /**
     * Each call decodes one message from the stream's current position. An IOException from the
     * codec is rethrown as a ConnectionException with the original as its cause.
     */
    @Override
    public VisitableMessage read() throws ConnectionException {
        try {
            return codec.read(input);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Always throws UnsupportedOperationException, so this connection can only be read from.
     */
    @Override
    public void write(VisitableMessage message) throws ConnectionException {
        throw new UnsupportedOperationException();
    }

}
