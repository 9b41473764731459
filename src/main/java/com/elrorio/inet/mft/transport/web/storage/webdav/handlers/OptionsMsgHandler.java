/*
 * Answers an OptionsMsg by adding three headers. The DAV header carries values[0], and the allow
 * header is built by getAllowedMethods from the resolved resource. The third header carries the
 * DAV header's name as its value. The path is resolved in the session context taken from the
 * connection context. Any throwable gives 500, and the message is marked handled in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileStore;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

    /**
     * Names of the three response headers written by handle(OptionsMsg).
     */
    private static final String ALLOW_HEADER = decodeString(xorChars(""));
    private static final String DAV_HEADER = decodeString(xorChars(""));
    private static final String MS_AUTHOR_VIA_HEADER = decodeString(xorChars(""));

    /**
     * Index 0 is the DAV header's value and index 1 the attribute name used at registration.
     */
    private static final String[] values = {decodeString(xorChars("")), decodeString(xorChars(""))};

    public OptionsMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext state = protocolEvent.getState();
        // OptionsMsg is recorded under values[1] and bound to this handler.
        state.setAttribute(values[1], OptionsMsg.class);
        state.bind(OptionsMsg.class, this);
    }

    public void handle(OptionsMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relPath = getRelativePath(request);
            ConnectionContext ctx = msg.getConnectionContext();
            SessionContext context = getOperationContext(msg.getConnectionContext());
            // No existence check is made, so getAllowedMethods receives the resolved file whether
            // or not it exists.
            VirtualFile resource = operationService.resolveFile(context, relPath);
            response.addHeader(DAV_HEADER, values[0]);
            response.addHeader(ALLOW_HEADER, getAllowedMethods(resource));
            // The value is the DAV header's own name, not values[0].
            response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
        } catch (Throwable e) {
            // Failures in resolving the path or building the allow list both end up here.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, by XOR with 125.
            chars[0] = (char) (chars[0] ^ 125);
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            buf[i] = (char) (buf[i] ^ key(i));
        }
        return new String(buf).intern();
    }

    private static int key(int i) {
        // Example: i = 2 and i = 7 both give key 99.
        switch (i % 5) {
            case 0:
                return 103;
            case 1:
                return 30;
            case 2:
                return 99;
            case 3:
                return 36;
            case 4:
            default:
                return 125;
        }
    }

}
