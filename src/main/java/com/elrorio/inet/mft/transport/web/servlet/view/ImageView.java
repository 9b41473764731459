/*
 * Writes an in-memory image byte array as the response body, adding caching headers when metadata
 * is given. render clears the buffer, sets the content type, adds last-modified and entity-tag
 * headers for the values supplied, and adds the extra cache headers only when both are present.
 * Header names, content type and log message come from the imageMessages table by index.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImageView extends AbstractView {

    /**
     * The caller's array itself is kept, so changes made to it after construction show up in the
     * response.
     */
    private final byte[] data;
    private final long lastModified;
    private final String eTag;

    /**
     * Minus one and null mark last-modified time and entity tag as not supplied, so neither header
     * is sent.
     */
    public ImageView(byte[] data) {
        this(data, -1, null);
    }

    public ImageView(byte[] data, long lastModified, String eTag) {
        Assert.notNull(data);
        this.data = data;
        this.lastModified = lastModified;
        this.eTag = eTag;
        setContentType(imageMessages[7]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.resetBuffer();
        response.setContentType(getContentType());
        setLastModified(lastModified, response);
        setEntityTag(eTag, response);
        // Cache headers need both values; with only one, just that one header goes out.
        if (lastModified != -1 && eTag != null)
            setCacheHeaders(response);
        OutputStream out = null;
        try {
            out = response.getOutputStream();
            // The whole array is written in one call; an I/O failure here resets the response and
            // marks it 500.
            out.write(data);
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentLength(data.length);
        } catch (IOException e) {
            logger.log(Level.WARNING, imageMessages[6], e);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            IOTools.close(out);
        }
    }

    private void setEntityTag(String eTag, HttpServletResponse response) {
        if (eTag != null)
            response.setHeader(imageMessages[5], eTag);
    }

    /**
     * Minus one is the only value treated as absent; any other time, including zero, is sent as a
     * date header.
     */
    private void setLastModified(long lastModified, HttpServletResponse response) {
        if (lastModified != -1)
            response.setDateHeader(imageMessages[0], lastModified);
    }

    /**
     * Both date headers get the same current time, read once so they cannot differ, and one more
     * header gets a fixed value.
     */
    private void setCacheHeaders(HttpServletResponse response) {
        long now = System.currentTimeMillis();
        response.setDateHeader(imageMessages[1], now);
        response.setDateHeader(imageMessages[4], now);
        response.setHeader(imageMessages[3], imageMessages[2]);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] imageMessages = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};
}
