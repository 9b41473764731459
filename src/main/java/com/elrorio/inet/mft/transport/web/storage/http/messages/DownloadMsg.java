/*
 * Web message for a file download. Its path is the one WebHttpMsg supplies when that is not null.
 * Otherwise the path is taken from the tail of the request's URL path, decoded with URLDecoder. A
 * UrlPathHelper built from the request in the constructor supplies that URL path. The name, the
 * parameter prefix and the charset name are constants built at class load.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {
    /**
     * Created once per message and used only by lookupPath.
     */
    private UrlPathHelper pathHelper;
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    public DownloadMsg(RequestContext requestContext, ResponseContext resultContext) {
        super(requestContext, resultContext);

        pathHelper = new UrlPathHelper(requestContext.getRequest());
    }

    @Override
    public String getName() {
        return strings[0];
    }

    /**
     * A null path from the superclass triggers the URL fallback, which runs again on every call
     * because its result is not cached.
     */
    @Override
    public String getPath() {
        String path = super.getPath();
        return path != null ? path : lookupPath();
    }

    @Override
    public String getParametersString() {
        return strings[1] + getPath();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private String lookupPath() {
        try {
            // strings[2] is passed to URLDecoder as the charset name, so
            // UnsupportedEncodingException arises if that name is not supported.
            String requestUri = URLDecoder.decode(pathHelper.lookupPathForRequest(), strings[2]);
            // Keeps the text after the last occurrence of the search literal. When the literal is
            // absent, lastIndexOf gives -1, so the +1 makes substring start at 0 and return the
            // whole decoded path.
            return requestUri.substring(requestUri.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException ex) {
            // getPath() then returns null, and getParametersString appends the text null.
            return null;
        }
    }

    /**
     * Applies one extra XOR only to a single-character input; others pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= '1' ^ 'M';
        }
        return buffer;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] buffer) {
        for (int i = 0, il = buffer.length; i<il;) {
            switch (i % 5) {
                case 0: buffer[i] ^= 'd' ^ '%'; break;
                case 1: buffer[i] ^= 'B' ^ 'E'; break;
                case 2: buffer[i] ^= 49; break;
                case 3: buffer[i] ^= 119; break;
                default: buffer[i] ^= 'G' ^ ';'; break;
            }
            i++;
        }
        return intern(new String(buffer));
    }

    private static String intern(String string) {
        return string.intern();
    }

    /**
     * Implemented by whatever serves downloads; accept routes each DownloadMsg here.
     */
    public interface Handler extends EventHandler {
        public void handle(DownloadMsg msg);
    }
}
