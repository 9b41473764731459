package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.Limit;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>LimitedInputStream</code> ensures that no more than number of bytes are read from input stream
 * Type: InputStream decorator.
 *
 * @see com.elrorio.util.Limit
 */
public class LimitedInputStream extends InputStream {

    protected final InputStream base;
    protected final Limit limit;
    protected final boolean owner;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * Constructor with input stream and byte number limit
     *
     * @param base input stream
     * @param maxBytes maximum number of bytes
     * @param owner flag that controls whether we need to close shared stream or not
     */
    public LimitedInputStream(final InputStream base, final long maxBytes, boolean owner) {
        super();
        Assert.notNull(base);
        
        this.base = base;
        this.limit = new Limit(maxBytes);
        this.owner = owner;
    }    
    
    /**
     * Returns the number of bytes can be read from this input stream
     * without blocking by the next caller of method for this input stream.
     *
     * @return  the number of bytes that can be read from this input stream
     * without blocking.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public int available() throws IOException {
        return (int) Math.min(limit.remained(), base.available());
    }

    /**
     * Reads the next byte of data from the input stream.
     * @return  the next byte of data, or <code>-1</code> if the end of the
     * stream is reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read() throws IOException {
        if (this.limit.isExceeded()) {
            return - 1;
        } else {
            final int read = base.read();
            this.limit.increment();
            return read;
        }
    }

    /**
     * Reads some number of bytes from the input stream and stores them into
     * the buffer array <code>b</code>.
     *
     * @param bytes the buffer into which the data is read.
     * @param off the start offset of the data.
     * @param len the maximum number of bytes read.
     * @return  the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    public int read(final byte[] bytes, final int off, final int len) throws IOException {
        Assert.isValidArray(bytes, off, len);
        if (this.limit.isExceeded()) {
            return - 1;
        } else {
            final int number = (int) Math.min(this.limit.remained(), len);
            final int read = base.read(bytes, off, number);
            if (read != -1) {
                this.limit.increment(read);
            }
            return read;
        }
    }    

    /**
     * Closes the underlying input stream if this stream owns it.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void close() throws IOException {
        if (!owner) {
            return;
        }

        base.close();
    }

    /**
     * Returns remained number of bytes
     *
     * @return remained number of bytes
     */
    public long remained() {
        return limit.remained();
    }

    /**
     * Returns limited stream string representation
     *
     * @return limited stream string representation
     */
    public String toString() {
        return STRINGS[1] + base + STRINGS[2] + limit + STRINGS[0] + owner + '}';
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x1c;
        }
        return cs;
    }

    private static String decode(char[] cs) {
        int length = cs.length;
        char[] cs1 = cs;
        for (int i = 0; (length = length) > i; i++) {
            char[] cs2 = cs1;
            int i1 = i;
            char c = cs2[i1];
            int i2;
            switch (i % 5) {
                case 0:
                    i2 = 94;
                    break;
                case 1:
                    i2 = 124;
                    break;
                case 2:
                    i2 = 94;
                    break;
                case 3:
                    i2 = 58;
                    break;
                default:
                    i2 = 28;
                    break;
            }
            cs2[i1] = (char) (c ^ i2);
        }
        return new String(cs1).intern();
    }
}
