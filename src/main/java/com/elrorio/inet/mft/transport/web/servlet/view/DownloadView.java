/*
 * Streams a file from an InputStream to the HTTP response as a download, reporting progress to a
 * listener. The constructor fixes the filename, declared length, source stream and session
 * context; render resets the response, writes headers, copies the stream through
 * CompressedStreamCopier and then closes both streams. The attachment filename is encoded
 * differently depending on what a request header contains. Header names, formats and messages come
 * from the downloadMessages table by index.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.inet.ftp.reply.TransferProgressListener;
import com.elrorio.inet.ftp.reply.TransferListenerException;
import com.elrorio.inet.ftp.CompressedStreamCopier;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadView extends AbstractView {

    private final String filename;
    /**
     * Sent as given in a header; it is not checked against how many bytes the source actually
     * yields.
     */
    private final long contentLength;
    private final InputStream source;
    private final SessionContext context;
    private final TransferProgressListener listener;

    /**
     * A null listener is replaced by a no-op one, so the copier always gets a non-null listener.
     */
    public DownloadView(String filename, long contentLength, InputStream source, SessionContext context, TransferProgressListener listener) {
        Assert.isValidString(filename);
        this.filename = filename;
        this.contentLength = contentLength;
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(context);
        this.context = context;
        this.listener = listener != null ? listener : new NullListener();
        setContentType(downloadMessages[14]);
    }

    /*
     * It is responsibility of DownloadView to close file stream.
     */
    public void render(HttpServletRequest request, HttpServletResponse response) {
        ServletOutputStream out = null;
        try {
            // The output stream is obtained before the reset; reset clears headers, status and
            // buffered body so only the headers set below are sent.
            out = response.getOutputStream();
            response.reset();
            setHeaders(request, response);
            // Copies all of source to the response, reporting bytes through the listener as it
            // goes.
            new CompressedStreamCopier().upload(source, out, listener);
            response.flushBuffer();
        } catch (IOException e) {
            // On an I/O failure the response is reset and marked 500, replacing the headers set
            // for the download.
            logger.log(Level.WARNING, downloadMessages[13], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on success and on failure, so the source stream is closed exactly here and
            // callers must not reuse it after render.
            IOTools.close(source);
            IOTools.close(out);
            // Resets the session context's closed field once the streams are released.
            context.closed = false;
        }
    }

    private void setHeaders(HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        response.setContentType(getContentType());
        // The declared contentLength goes out as decimal text.
        response.setHeader(downloadMessages[1], String.valueOf(contentLength));
        // The header value is a fixed prefix followed by the filename string built for this
        // request.
        response.setHeader(downloadMessages[0], downloadMessages[2]+ getCDFilename(filename, request));
        response.setStatus(HttpServletResponse.SC_OK);
    }

    /**
     * Chooses the filename encoding from the request header at index 11, treating a missing header
     * as empty text.
     */
    private String getCDFilename(String filename, HttpServletRequest request) throws UnsupportedEncodingException {
        String headerValue = request.getHeader(downloadMessages[11]);
        if (headerValue == null) {
            headerValue = "";
        }
        boolean containsFirst = headerValue.contains(downloadMessages[9]);
        boolean containsSecond = headerValue.contains(downloadMessages[12]);
        // Encoding is skipped only when the marker at index 8 is present and the marker at index
        // 12 is absent.
        boolean skipEncoding =  headerValue.contains(downloadMessages[8]) && !containsSecond;
        // The alternate format is used only when neither marker 9 nor marker 12 is present and
        // encoding was not skipped.
        boolean alternateFormat = !containsFirst && !containsSecond && !skipEncoding;

        if (!skipEncoding) {
            // Percent-encodes the filename with the charset named at index 3, then rewrites
            // matches of the regex at index 4 with the replacement at index 7.
            filename = URLEncoder.encode(filename, downloadMessages[3])
                    .replaceAll(downloadMessages[4], downloadMessages[7]);
        }
        // The filename is wrapped twice: first in format 6 or 5, then the result in format 10.
        return String.format(downloadMessages[10], String.format((alternateFormat) ?
                                                                                  downloadMessages[6] :
                                                                                  downloadMessages[5], filename));
    }

    /**
     * No-op listener so render and the copier can report progress without checking for null.
     */
    private class NullListener implements TransferProgressListener {

        public void dataTransferred(DataTransferMode dataTransferMode, long bytes, long total) throws TransferListenerException {

        }

        public void transferCompleted(DataTransferMode dataTransferMode, long totalBytes, Throwable error) {

        }
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Entries are used by fixed index above, so reordering this array changes which header, format
     * or message each use gets.
     */
    private static final String[] downloadMessages = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};
}
