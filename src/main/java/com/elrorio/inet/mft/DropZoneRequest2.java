package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A lookup by title. Host, path, username and drop zone stay null until setTarget is called.
 */
public class DropZoneRequest2 implements Request<DropZoneLookupRequestHandler> {

    private final String title;
    private String host;
    private String path;
    private String username;
    private DropZone dropZone;

    public DropZoneRequest2(String aTitle) {
        Assert.notNull(aTitle);
        title = aTitle;
    }

    public boolean accept(DropZoneLookupRequestHandler aHandler, EventContext aContext) throws Request.RequestException {
        aHandler.handleLookupRequest(this, aContext);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public String getTitle() {
        return title;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getUsername() {
        return username;
    }

    public DropZone getDropZone() {
        return dropZone;
    }

    /**
     * Host, path and drop zone must be non-null, but username may be null. Each field is assigned
     * right after its check, so a failing check leaves the earlier fields already set.
     */
    public void setTarget(String aHost, String aPath, DropZone dropZone, String aUsername) {
        Assert.notNull(aHost);
        host = aHost;

        Assert.notNull(aPath);
        path = aPath;

        Assert.notNull(dropZone);
        this.dropZone = dropZone;
        username = aUsername;
    }

    public String toString() {
        return labels[ 1 ] + title + '\'' + labels[ 3 ] + host + '\'' + labels[ 2 ] + path + '\'' + labels[ 0 ] +
        dropZone + '}';
    }

    // repeating XOR key used by decode
    private static final char[] cipher = { 'u', '\u0011', '\u001F', '3', 'z' };

    private static final String[] labels = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars(""))
    };

    private static char[] decodeChars(String text) {
        char[] charArray = text.toCharArray();
        // Only a one-char input is changed, XORed with 'z', the last cipher entry.
        if ( charArray.length == 1 ) {
            charArray[0] ^= 'z';
        }
        return charArray;
    }

    private static String decode(char[] text) {
        for (int i = 0; i < text.length; i++) {
            text[i] ^= cipher[i % cipher.length];
        }
        return new String( text ).intern();
    }

}
