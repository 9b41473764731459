/*
 * Copies a byte stream between an input and an output in a record-style format: upload escapes
 * byte 255 and appends an end marker, and download strips escapes until end of stream or an end
 * marker. Deflate compression, when enabled, applies only to the wire side, which is the output on
 * upload and the input on download. Both directions report each byte or pair to the progress
 * listener, and both finish with transferCompleted, which carries any caught error.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class BinaryRecordTransferMode implements DataTransferMode {

    /**
     * Buffer size used by the shorter constructors for both buffered wrappers.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;

    private final int bufferSize;
    private final boolean compress;

    /**
     * Message for the constructor's size assertion, built once at class load.
     */
    private static final String strings = decodeString(decodeChars(""));

    public BinaryRecordTransferMode(int bufferSize, boolean compress) {
        // The size goes to the buffered stream constructors, which reject sizes of zero or less,
        // so it is checked against zero before use.
        Assert.greater(bufferSize, 0L, strings);
        this.bufferSize = bufferSize;
        this.compress = compress;
    }

    public BinaryRecordTransferMode(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, compress);
    }

    public BinaryRecordTransferMode() {
        this(DEFAULT_BUFFER_SIZE, false);
    }

    /**
     * Returns false for every call.
     */
    @Override
    public boolean isFinished() {
        return false;
    }

    /**
     * Example: source bytes 10, 255 are written as 10, 255, 255, 255, 3, and the listener sees
     * lengths 1, 2, 2 with running totals 1, 3, 5.
     */
    public void upload(InputStream in, OutputStream out, TransferProgressListener listener) {
        Throwable error = null;
        long totalLength = 0L;
        try {
            in = wrapInput(in, false);
            // The deflater, when used, compresses the escaped bytes including the end marker.
            out = wrapOutput(out, compress);
            int b;
            // byte 255 is escaped by doubling it; the data ends with 255, 3
            while ((b = in.read()) != -1) {
                int length = 1;
                if (b == 255) {
                    out.write(255);
                    length++;
                }
                out.write(b);
                totalLength += length;
                listener.dataTransferred(this, length, totalLength);
            }
            out.write(255);
            out.write(3);
            totalLength += 2;
            listener.dataTransferred(this, 2L, totalLength);
            // The deflater must be finished before the flush, so its remaining compressed output
            // reaches the buffered stream.
            finishOutput(out);
        } catch (Throwable t) {
            error = t;
        } finally {
            // Only the source is closed here; the destination is flushed but left open.
            IOTools.close(in);
            listener.transferCompleted(this, totalLength, error);
        }
    }

    /**
     * Example: input 10, 255, 1, 20 writes 10 and 20, and the skipped 255, 1 pair adds nothing to
     * the running total.
     */
    public void download(InputStream in, OutputStream out, TransferProgressListener listener) {
        Throwable error = null;
        long totalLength = 0L;
        try {
            in = wrapInput(in, compress);
            out = wrapOutput(out, false);
            int b;
            // Declared outside the loop because the lines after it report the size of the last
            // byte or pair read.
            int length = 0;
            // 255 starts an escape sequence: 255, 1 is skipped, an end marker stops reading
            while ((b = in.read()) != -1) {
                length = 1;
                if (b == 255) {
                    b = in.read();
                    // A 255 at the very end of the stream is dropped, not written.
                    if (b == -1) {
                        break;
                    }
                    length++;
                    if (b == 1) {
                        continue;
                    }
                    if (RecordMarkers.isFileEnd(b)) {
                        break;
                    }
                }
                out.write(b);
                totalLength += length;
                listener.dataTransferred(this, length, totalLength);
            }
            totalLength += length;
            listener.dataTransferred(this, length, totalLength);
            out.flush();
        } catch (Throwable t) {
            error = t;
            // The failure path closes the output and reports completion itself, then returns so
            // the completion code below does not run a second time.
            IOTools.close(out);
            listener.transferCompleted(this, totalLength, error);
            return;
        }
        IOTools.close(out);
        listener.transferCompleted(this, totalLength, error);
    }

    /**
     * The buffer sits beneath the inflater, so compressed bytes are read from the source in
     * blocks.
     */
    private InputStream wrapInput(InputStream in, boolean compress) {
        in = new BufferedInputStream(in, bufferSize);
        if (compress) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    private OutputStream wrapOutput(OutputStream out, boolean compress) {
        out = new BufferedOutputStream(out, bufferSize);
        if (compress) {
            out = new DeflaterOutputStream(out);
        }
        return out;
    }

    private void finishOutput(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 103;
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed values picked by its index modulo 5,
     * then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 79 : (i % 5 == 1) ? 48 : (i % 5 == 2) ? 44 : (i % 5 == 3) ? 103 : 103;
        }
        return new String(chars).intern();
    }
}
