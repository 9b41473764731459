package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.CompressionException;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The "zlib" compression of SSH (RFC 4253, section 6.2): one zlib stream a direction, each packet ended by a partial
 * (sync) flush. Compresses or decompresses after the mode it was initialized with.
 */
public final class ZlibCompression extends Compression {

    public static final String ALGORITHM = "zlib";

    /**
     * Each packet's output is gathered through this buffer. Because the buffer is shared, process
     * is synchronized.
     */
    private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
    private final Inflater inflater = new Inflater();
    private final byte[] chunk = new byte[4096];

    public ZlibCompression() {
        super(ALGORITHM);
    }

    public byte[] update(byte[] bytes) throws CompressionException {
        try {
            return process(bytes, 0, bytes.length);
        } catch (DataFormatException e) {
            throw new CompressionException(e.getMessage(), e);
        }
    }

    /**
     * As {@link #update(byte[])}; a corrupt compressed stream throws an {@link IllegalStateException}.
     */
    public byte[] update(byte[] b, int pos, int space) {
        try {
            return process(b, pos, space);
        } catch (DataFormatException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The deflater and inflater keep their state from packet to packet, since one zlib stream
     * spans a whole direction. Calls must therefore come in packet order.
     */
    private synchronized byte[] process(byte[] b, int pos, int length) throws DataFormatException {
        assertInitialized();
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + 64);
        int n;
        if (getMode() == COMPRESS_MODE) {
            deflater.setInput(b, pos, length);
            do {
                // SYNC_FLUSH ends each packet on a byte boundary so the peer can inflate it at
                // once. A full chunk means more output may follow; a short one ends the loop. For
                // example, 10000 bytes come out as 4096, 4096 and 1808.
                n = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH);
                out.write(chunk, 0, n);
            } while (n == chunk.length);
        } else {
            inflater.setInput(b, pos, length);
            do {
                // The loop runs until inflate gives no more output for this input.
                n = inflater.inflate(chunk);
                out.write(chunk, 0, n);
            } while (n > 0);
        }
        return out.toByteArray();
    }
}
