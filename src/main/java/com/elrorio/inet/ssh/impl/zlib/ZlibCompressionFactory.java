package com.elrorio.inet.ssh.impl.zlib;

import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Makes the "zlib" compression of SSH (RFC 4253, section 6.2): one zlib stream a direction, each packet ended by a
 * partial (sync) flush.
 */
public class ZlibCompressionFactory implements CompressionFactory {

    public Compression createCompressor() {
        return new Compressor();
    }

    public Compression createDecompressor() {
        return new Decompressor();
    }

    private static final class Compressor implements Compression {
        /**
         * One deflater serves the whole direction, so its history carries across packets as the
         * SSH zlib method expects.
         */
        private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        private final byte[] chunk = new byte[4096];

        public void process(byte[] input, int offset, int length, OutputStream output) throws IOException {
            deflater.setInput(input, offset, length);
            int n;
            do {
                // SYNC_FLUSH ends each packet's output on a byte boundary so the peer can inflate
                // it without later data. A call that fills the whole chunk may have more output,
                // so the loop repeats until a call returns less.
                n = deflater.deflate(chunk, 0, chunk.length, Deflater.SYNC_FLUSH);
                output.write(chunk, 0, n);
            } while (n == chunk.length);
        }
    }

    private static final class Decompressor implements Compression {
        private final Inflater inflater = new Inflater();
        private final byte[] chunk = new byte[4096];

        public void process(byte[] input, int offset, int length, OutputStream output) throws IOException {
            inflater.setInput(input, offset, length);
            try {
                int n;
                do {
                    // Loops until inflate returns 0, which drains all output available from this
                    // input.
                    n = inflater.inflate(chunk);
                    output.write(chunk, 0, n);
                } while (n > 0);
            } catch (DataFormatException e) {
                throw new IOException("zlib: " + e.getMessage(), e);
            }
        }
    }
}
