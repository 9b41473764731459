/*
 * Serves a file from disk as the response body. The public render opens the file and maps a null
 * or unopenable file to a 404 with an empty body. The protected render takes an already opened
 * stream, sets the content type and a size header, then copies the bytes channel to channel.
 * Header name, content type and log message come from the fileMessages table by index.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileView extends AbstractView {

    private final File file;

    public FileView(String file) {
        this(new File(file));
    }

    /**
     * A null file is accepted here and turned into a 404 when render runs.
     */
    public FileView(File file) {
        this.file = file;
        setContentType(fileMessages[0]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        try {
            if(file == null) {
                throw new FileNotFoundException();
            }
            // FileInputStream throws FileNotFoundException for a missing or unreadable file, which
            // lands in the 404 branch below.
            render(new FileInputStream(file), response);
        } catch (FileNotFoundException e) {
            // Reset clears any headers and buffer already set, so the 404 goes out with only a
            // zero content length.
            response.reset();
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentLength(0);
        }
    }

    /**
     * Subclasses or callers that already hold an open stream can call this directly; its channel
     * and the response channel are closed here.
     */
    protected void render(FileInputStream file, HttpServletResponse response) {
        FileChannel src = null;
        WritableByteChannel dest = null;
        try {
            src = file.getChannel();
            dest = Channels.newChannel(response.getOutputStream());
            // Size is read from the channel before headers are written, so the size header matches
            // the file as it stood when opened.
            long size = src.size();
            // Only the buffered body is cleared; headers already on the response are kept, unlike
            // reset.
            response.resetBuffer();
            setHeaders(response, size);
            // Sends the file's bytes from position zero straight to the response's channel.
            src.transferTo(0, size, dest);
        } catch (IOException e) {
            // Any I/O failure resets the response and marks it 500.
            logger.log(Level.WARNING, fileMessages[2], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(src);
            IOTools.close(dest);
        }
    }

    private void setHeaders(HttpServletResponse response, long size) {
        response.setContentType(getContentType());
        response.setHeader(fileMessages[1], String.valueOf(size));
        response.setStatus(HttpServletResponse.SC_OK);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] fileMessages = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};
}
