/*
 * Sends a byte array directly as the HTTP response body. The content type and one header come from
 * the strings table. KeyStoreMessageHandler uses it to return private key data.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.servlet.view.AbstractView;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class PrivateKeyDownloadView extends AbstractView {
    private static final String unusedText = xorDecode(toXorChars(""));

    /**
     * The body bytes; the constructor rejects null and keeps the array reference it was given.
     */
    private final byte[] content;
    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    protected PrivateKeyDownloadView(byte[] content) {
        Assert.notNull(content);
        this.content = content;
        // Content type is set once here, and render copies it onto each response.
        setContentType(strings[3]);
    }

    public final void render(HttpServletRequest httpServletRequest, HttpServletResponse response) {
        // Clears any buffered output and headers set earlier so only this view's headers are sent.
        // The servlet API throws IllegalStateException here if the response is already committed,
        // and that exception is not caught.
        response.reset();
        response.setContentType(getContentType());
        response.setHeader(strings[0], strings[1]);

        OutputStream outputStream = null;

        // Status and length are set after the body is written. Any exception logs the message from
        // strings[2], clears the response again and sets status 500.
        try {
            outputStream = response.getOutputStream();
            outputStream.write(content);
            response.setStatus(HttpServletResponse.SC_OK);
            response.setContentLength(content.length);
        }
        catch (Exception exception) {
            logger.log(Level.WARNING, strings[2], exception);
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        finally {
            // The stream is closed on success and failure alike.
            IOTools.close(outputStream);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            // Only one-character input gets this XOR with 63; other input is unchanged.
            chars[0] ^= 63;
        }
        return chars;
    }

    // Restores an encoded string by XOR with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Position i uses the key value at i % 5, so position 0 uses 39 and position 8 uses
            // 64.
            chars[i] ^= decodeRootValue(i % 5);
        }
        return new String(chars).intern();
    }

    private static int decodeRootValue(int i) {
        switch (i) {
            case 0:
                return 39;
            case 1:
                return 47;
            case 2:
                return 7;
            case 3:
                return 64;
            default:
                return 63;
        }
    }
}
