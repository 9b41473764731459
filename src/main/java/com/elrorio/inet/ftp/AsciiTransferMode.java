/*
 * Converts between local text and a byte stream in which records are separated by two-byte
 * markers, optionally deflated on the wire side. upload reads characters in the configured charset
 * and emits the marker format, and download reverses it, writing a line separator for each record
 * end. Both methods report every step through the listener and finish with one transferCompleted
 * call carrying the total and any error, never throwing. wrapInput, wrapOutput and finishStream
 * supply the buffering and compression layers, and compression applies only to the wire stream,
 * which is the output on upload and the input on download.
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Text transfer mode that separates lines with record markers.
 */
public final class AsciiTransferMode implements DataTransferMode {

    /**
     * Character set used by the two shorter constructors; it is assigned once in the static block.
     */
    private static final String  defaultCharset;
    /**
     * Read from a system property in the static block and written by download after each record
     * end; upload reads the same property again on each call instead of using this field.
     */
    private static final String  lineSeparator;
    private static final int     DEFAULT_BUFFER_SIZE = 8092;

    /**
     * Charset used both to decode text on upload and to encode it on download.
     */
    private final String  charset;
    /**
     * Size of every BufferedInputStream and BufferedOutputStream created by wrapInput and
     * wrapOutput.
     */
    private final int     bufferSize;
    /**
     * Decides whether the wire side of a transfer is deflated on upload and inflated on download.
     */
    private final boolean compressed;

    /**
     * Index 0 is the message passed to the buffer size assertion, and index 1 is the system
     * property key read for the line separator.
     */
    private static final String[] strings;

    static {
        String[] ss = new String[2];
        defaultCharset = decodeString(xorChars(""));
        ss[0] = decodeString(xorChars(""));
        ss[1] = decodeString(xorChars(""));
        strings = ss;
        // Must run after strings is assigned, since it reads strings[1].
        lineSeparator = System.getProperty(strings[1]);
    }

    /**
     * Creates a transfer mode using the specified character set and buffer for wrapping
     * intermediate streams.
     *
     * @param charset the name of the character set to transfer data with.
     * @param bufferSize size buffer to use for buffering streams.
     * @param compressed <code>true</code> to enable data compression, <code>false</code> otherwise.
     */
    public AsciiTransferMode(String charset, int bufferSize, boolean compressed) {
        // A charset that fails Assert.isValidString is rejected before any field is set, and
        // bufferSize must be greater than zero.
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.greater(bufferSize, 0L, strings[0]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
    }

    /**
     * Creates a transfer mode using the default character set  and a default buffer
     * size for wrapping intermediate streams.
     *
     * @param compressed <code>true</code> to enable data compression, <code>false</code> otherwise.
     */
    public AsciiTransferMode(boolean compressed) {
        this(defaultCharset, DEFAULT_BUFFER_SIZE, compressed);
    }

    /**
     * Creates a non-compressed transfer mode using the default character set and a default buffer size
     * for wrapping streams.
     */
    public AsciiTransferMode() {
        this(defaultCharset, DEFAULT_BUFFER_SIZE, false);
    }

    /**
     * Returns <code>false</code>.
     *
     * @return <code>false</code>
     */
    public boolean isFinished() {
        return false;
    }

    /** {@inheritDoc} */
    public void upload(InputStream in, OutputStream out, TransferProgressListener listener) {

        // Remains null on success, so transferCompleted receives null as the error when nothing
        // failed.
        Throwable error = null;
        long totalBytes = 0;

        try {

            // The input is read as text in the configured charset and never decompressed, while
            // the output is deflated only when compressed is set.
            InputStreamReader source = new InputStreamReader(wrapInput(in, false), charset);
            OutputStream sink = wrapOutput(out, compressed);

            StringBuffer    lineBuffer      = new StringBuffer();
            String          _lineSeparator  = System.getProperty(strings[1]);
            boolean         firstIteration  = true;

            // Assuming each readSequence call leaves one line in lineBuffer, lines "ab" and "c"
            // are written as "ab", 255, 1, "c", 255, 3; no marker precedes the first record.
            while (IOTools.readSequence(source, lineBuffer, _lineSeparator, false) != -1) {
                // 255 followed by 1 marks the end of the previous record
                if (!firstIteration) {
                    sink.write(255);
                    sink.write(1);
                }
                sink.write(lineBuffer.toString().getBytes(charset));
                // Progress counts characters plus two for a marker, so the example reports 4, then
                // 3, then 2 at the end, a total of 9.
                totalBytes += lineBuffer.length() + 2;
                listener.dataTransferred(this, lineBuffer.length() + 2, totalBytes);
                if (firstIteration) firstIteration = false;
                // Clearing the buffer keeps the next readSequence call from appending to the
                // previous line.
                lineBuffer.setLength(0);
            }

            // 255 followed by 3 marks the end of the data
            sink.write(255);
            sink.write(3);

            totalBytes += 2;
            listener.dataTransferred(this, 2L, totalBytes);

            // Must run before the method returns so the deflater trailer and any buffered bytes
            // reach out.
            finishStream(sink);
        }
        catch (Throwable e) {
            // Any failure, including an unsupported charset, is stored for the listener instead of
            // being thrown.
            error = e;
        }
        finally {
            // Only the source stream is closed here; out is left open for the caller.
            IOTools.close(in);
            listener.transferCompleted(this, totalBytes, error);
        }

    }

    /** {@inheritDoc} */
    public void download(InputStream in, OutputStream out, TransferProgressListener listener) {

        Throwable error = null;
        long totalBytes = 0;

        try {

            // The reverse of upload: the wire input is inflated when compressed is set, and the
            // local output is written as plain text.
            InputStream     source  = wrapInput(in, compressed);
            Writer          sink    = new OutputStreamWriter(wrapOutput(out, false), charset);

            // Holds the number of bytes and separator characters consumed by the current step,
            // which is reported to the listener.
            int length = 0;
            int b;

            while ((b = source.read()) != -1) {

                // Each iteration restarts the count at the one byte just read.
                length = 1;

                // 255 introduces a record marker
                if (b == 255) {

                    // A 255 is always followed by a second byte that selects the marker.
                    b = source.read();
                    length += 1;

                    // A stream that ends right after 255 stops without writing anything for that
                    // byte.
                    if (b == -1) {
                        break;
                    }

                    // A record end becomes one line separator; if the byte also marks the file
                    // end, reading stops, otherwise continue skips the progress report for this
                    // marker.
                    if (RecordMarkers.isRecordEnd(b)) {
                        sink.write(lineSeparator);
                        length += lineSeparator.length();
                        if (RecordMarkers.isFileEnd(b)) {
                            break;
                        }
                        continue;
                    }
                }

                // Writer.write(int) emits b as a single character. When 255 is followed by a byte
                // that is not a record end, only that following byte is written and the 255 is
                // dropped.
                sink.write(b);

                totalBytes += length;
                listener.dataTransferred(this, length, totalBytes);

            }

            // After a file-end marker, this reports the marker bytes plus the separator length;
            // for example, 255, 3 with a one-character separator reports 3.
            totalBytes += length;
            listener.dataTransferred(this, length, totalBytes);

            // Flushing pushes the encoder's pending output and the buffered bytes into out before
            // out is closed.
            sink.flush();

        }
        catch (Throwable e) {
            error = e;
        }
        finally {
            // Only the output is closed here; the input stream stays with the caller.
            IOTools.close(out);
            listener.transferCompleted(this, totalBytes, error);
        }

    }

    /**
     * Buffers the stream with bufferSize and adds an InflaterInputStream on top when decompression
     * is requested.
     */
    private InputStream wrapInput(InputStream in, boolean compressed) {
        InputStream source = new BufferedInputStream(in, bufferSize);
        return compressed ? (InputStream)new InflaterInputStream(source) : source;
    }

    /**
     * Buffers the stream with bufferSize and adds a DeflaterOutputStream on top when compression
     * is requested, so deflated bytes pass through the buffer.
     */
    private OutputStream wrapOutput(OutputStream out, boolean compressed) {
        OutputStream sink = new BufferedOutputStream(out, bufferSize);
        return compressed ? (OutputStream)new DeflaterOutputStream(sink) : sink;
    }
    
    /**
     * DeflaterOutputStream.finish writes the remaining compressed data and the trailer without
     * closing the stream, and flush then empties the BufferedOutputStream underneath.
     */
    private void finishStream(OutputStream sink) throws IOException {
        if (sink instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream)sink).finish();
        }
        sink.flush();
    }
    
        /**
         * A one-character string has that character XORed with a fixed constant, and any other
         * length is returned unchanged as a char array.
         */
        private static char[] xorChars(String str) {
            char[] arr$ = str.toCharArray();
            if (arr$.length  == 1) {
                arr$[0] ^= ((char)0x39);
            }
            return arr$;
        }
        
        /**
         * XORs each character with one of five constants chosen by its index modulo 5, then
         * interns the result so equal strings share one instance.
         */
        private static String decodeString(char[] arr$) {
            int length$ = arr$.length;
            int i$ = 0;
            for (; i$ < length$; i$++) {
                arr$[i$] ^= ((i$ % 5) == 0) ? ((char)0x1c) :
                            ((i$ % 5) == 1) ? ((char)0x6c) :
                            ((i$ % 5) == 2) ? ((char)0x61) :
                            ((i$ % 5) == 3) ? ((char)0x44) :
                            ((char)0x39);
            }
            return new String(arr$).intern();
        }
        
}
