/*
 * Gives blocking, whole-message reads and writes over a raw connection by running a pluggable
 * codec over stream adapters that wrap that connection. Address, creation time, closed state and
 * close are delegated to the raw connection, while attributes live in a map owned by this object.
 * Read and write turn codec failures into the package's connection exceptions, with interrupted
 * I/O reported as a read timeout. Replacing the raw connection rebuilds both streams; replacing
 * the codec leaves them as they are.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.DataCodec;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides generic implementation of message connection
 *
 */
public class SyncMessageConnectionImpl<M> implements SyncMessageConnection<M> {

    /**
     * Label entries used only by toString, picked by index.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Not final because setBase can swap it; in and out must always wrap the current value.
     */
    private SyncRawConnection base;
    private DataCodec<M> messageCodec;
    /**
     * Values are stored untyped; the getters cast to whatever type the caller expects, so a wrong
     * expectation fails with ClassCastException at the call site, not here.
     */
    private final Map<Object,Object> attributes;

    /**
     * Adapters over base, rebuilt by initStreams whenever base changes so reads and writes never
     * reach a replaced connection.
     */
    private InputStream in;
    private OutputStream out;

    public SyncMessageConnectionImpl(SyncRawConnection base, DataCodec<M> messageCodec) {
        Assert.notNull(base);
        this.base = base;
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
        this.attributes = CollectionTools.newMap();
        // Streams are built last, after both fields have been checked and set.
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

    /**
     * Iterates attribute keys only, not values or entries.
     */
    public Iterator getAttributesIterator() {
        return attributes.keySet().iterator();
    }

    public boolean isClosed() {
        return base.isClosed();
    }

    public void close() {
        base.close();
    }

    /**
     * Catch order matters: InterruptedIOException, which includes socket timeouts, becomes
     * ReadTimeoutException; a ReadTimeoutException thrown by the codec passes through unwrapped;
     * anything else becomes a plain ConnectionException with the cause kept.
     */
    public M read() throws ConnectionException {
        try {
            return messageCodec.read(in);
        } catch (InterruptedIOException e) {
            throw new ReadTimeoutException(e);
        } catch (ReadTimeoutException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * Flushes after every message so it is pushed to the connection at once; any codec or flush
     * failure becomes a WriteException.
     */
    public void write(M message) throws ConnectionException {
        try {
            messageCodec.write(message, out);
            out.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public SyncRawConnection getBase() {
        return base;
    }

    /**
     * Rebuilds the streams so later read and write calls use the new connection; the attribute map
     * and codec are kept.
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
     * Takes effect on the next read or write, since the streams do not depend on the codec.
     */
    public void setMessageCodec(DataCodec<M> messageCodec) {
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
    }

    public String toString() {
        return encodedStrings[3] + base + encodedStrings[1] + messageCodec + encodedStrings[2] + in + encodedStrings[0] + out + '}';
    }

    /**
     * Both adapters forward each call straight to base.
     */
    private void initStreams() {
        in = new SyncRawConnection.ConnectionInputStream(base);
        out = new SyncRawConnection.ConnectionOutputStream(base);
    }

    /**
     * Returns the string's characters, XOR-ing the character only when the input has exactly one.
     */
    private static char[] toXorChars(String chars) {
        char[] resultArr = chars.toCharArray();
        if (resultArr.length == 1)
            resultArr[0] ^= 69;
        return resultArr;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, repeating every five
     * characters, then interns the result.
     */
    private static String decodeString(char[] encodedChars) {
        char[] resultArr = encodedChars;
        int iterations = resultArr.length;
        for (int j = 0; iterations > j; ++j) {
            switch(j % 5) {
                case 0: {
                    resultArr[j] ^= 112; continue;
                }
                case 1: {
                    resultArr[j] ^= 53; continue;
                }
                case 2: {
                    resultArr[j] ^= 48; continue;
                }
                case 3: {
                    resultArr[j] ^= 22; continue;
                }
                default: {
                    resultArr[j] ^= 69; continue;
                }
            }
        }
        return new String(resultArr).intern();
    }

}
