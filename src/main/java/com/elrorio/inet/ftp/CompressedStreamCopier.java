/*
 * Copies bytes from one stream to another in blocks and reports progress to a
 * TransferProgressListener, deflating the output on upload and inflating the input on download
 * when compress is set. Both directions wrap the streams in buffers of bufferSize and read blocks
 * of copyBufferSize. The byte counts are uncompressed bytes. Failures are never thrown to the
 * caller: any Throwable is caught and passed to transferCompleted, which the finally block calls
 * once per transfer.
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

public final class CompressedStreamCopier implements DataTransferMode {

    private static final int DEFAULT_COPY_BUFFER = 1024;
    /**
     * Default wrapper buffer size; the shorter constructors pass the literals 8092 and 1024
     * directly, so changing these constants alone has no effect.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    private final int copyBufferSize;
    private final int bufferSize;
    private final boolean compress;
    private static final String[] strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public CompressedStreamCopier(int bufferSize,
        int copyBufferSize,
        boolean compress) {
        // Both sizes are checked against zero before they are stored; with a zero-length copy
        // buffer, InputStream.read would return 0 and the copy loop would never end.
        Assert.greater(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;
        Assert.greater(copyBufferSize, 0L, strings[0]);
        this.copyBufferSize = copyBufferSize;
        this.compress = compress;
    }

    public CompressedStreamCopier(boolean compress) {
        this(8092, 1024, compress);
    }

    public CompressedStreamCopier() {
        this(8092, 1024, false);
    }

    /**
     * Always true, because upload and download finish the whole copy before they return.
     */
    public boolean isFinished() {
        return true;
    }

    public void upload(InputStream is,
        OutputStream os,
        TransferProgressListener listener) {
        Throwable th = null;
        long transferred = 0L;
        int bytesRead;

        try {
            is = wrapInput(is, false);
            os = wrapOutput(os, compress);
            byte[] bytes = new byte[copyBufferSize];
            while ((bytesRead = is.read(bytes)) != -1) {
                os.write(bytes, 0, bytesRead);
                transferred += (long) bytesRead;
                listener.dataTransferred(this, bytesRead, transferred);
            }

            // finish writes the deflater's remaining compressed data before the flush; without it
            // the receiver gets a truncated stream.
            finishOutput(os);
        } catch (Throwable t) {
            th = t;
        } finally {
            // Only the input is closed here, which also closes the caller's stream under the
            // buffer; the output is flushed but left open.
            IOTools.close(is);
            // Runs on success too, with th still null; transferred counts bytes read before any
            // compression.
            listener.transferCompleted(this, transferred, th);
        }

    }

    public void download(InputStream is,
        OutputStream os,
        TransferProgressListener listener) {
        Throwable th = null;
        long transferred = 0L;
        int bytesRead;

        try {
            is = wrapInput(is, compress);
            os = wrapOutput(os, false);
            byte[] bytes = new byte[copyBufferSize];
            while ((bytesRead = is.read(bytes)) != -1) {
                os.write(bytes, 0, bytesRead);
                transferred += (long) bytesRead;
                listener.dataTransferred(this, bytesRead, transferred);
            }

            os.flush();
        } catch (Throwable t) {
            th = t;
        } finally {
            // Here only the output is closed, and the caller's input stream stays open.
            IOTools.close(os);
            listener.transferCompleted(this, transferred, th);
        }

    }

    private InputStream wrapInput(InputStream is,
        boolean useZip) {
        is = new BufferedInputStream(is, bufferSize);
        if (useZip) {
            is = new InflaterInputStream(is);
        }
        return is;
    }

    private OutputStream wrapOutput(OutputStream os,
        boolean useZip) {
        os = new BufferedOutputStream(os, bufferSize);
        if (useZip) {
            os = new DeflaterOutputStream(os);
        }

        return os;
    }

    private void finishOutput(OutputStream os) throws IOException {
        // Only a deflating wrapper needs finish; plain buffered output only needs the flush below.
        if (os instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) os).finish();
        }
        os.flush();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            chars[0] ^= 122;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int charsCount = chars.length;
        for (int i = 0; i < charsCount; i++) {
            // Index 4 gives 4 % 5 = 4, so that char is XORed with 'z'.
            chars[i] ^= (char) (i % 5)
                    == 2 ? '9'
                    : (char) (i % 5)
                    == 3 ? ','
                    : (char) (i % 5)
                    == 4 ? 'z'
                    : (char) (i % 5)
                    == 0 ? 'Y'
                    : (char) (i % 5)
                    == 1 ? 'l'
                    : 'P';
        }
        return (new String(chars)).intern();
    }

}
