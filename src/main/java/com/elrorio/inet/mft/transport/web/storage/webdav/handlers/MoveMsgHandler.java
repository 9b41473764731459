/*
 * Renames a file in the virtual file store for a MoveMsg. The source is the request's relative
 * path and the target comes from getDestinationPath. A null target gets 400 and a target equal to
 * the source gets 403. Otherwise the store's rename runs and 204 is returned. Inside the rename
 * step, IOException gives 500 and PermissionException gives 403, while any other throwable reaches
 * the outer catch as 500. The message is marked handled in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg.Handler {

    /**
     * Attribute name under which MoveMsg is recorded during registration.
     */
    private static final String attributeName = decodeString(xorChars(""));

    public MoveMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext state = protocolEvent.getState();
        state.setAttribute(attributeName, MoveMsg.class);
        state.bind(MoveMsg.class, this);
    }

    public void handle(MoveMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String filePath = getRelativePath(request);
            String destPath = getDestinationPath(request);
            // Checked first, so equals below is never called on null.
            if (destPath == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
            } else if (destPath.equals(filePath)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
            } else {
                try {
                    // Rename throws Exception, so anything other than the two caught types falls
                    // through to the outer catch.
                    rename(filePath, destPath, msg.getRequestContext());
                    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                } catch (IOException e) {
                    sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (PermissionException e) {
                    sendError(response, HttpServletResponse.SC_FORBIDDEN);
                }
            }
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Takes the session context from the request context's session rather than from the connection
     * context, then passes both raw paths to the store's rename. Failures propagate to
     * handle(MoveMsg).
     */
    private void rename(String filePath, String destPath, RequestContext requestContext) throws Exception {
        SessionContext context = getOperationContext(requestContext.getSession());
        operationService.rename(context, filePath, destPath);
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, by XOR with 93.
            chars[0] = (char) (chars[0] ^ 93);
        }
        return chars;
    }

    private static String decodeString(char[] buf) {
        for (int i = 0, len = buf.length; i < len; i++) {
            buf[i] = (char) (buf[i] ^ key(i));
        }
        return new String(buf).intern();
    }

    /**
     * Example: i = 8 gives 8 % 5 = 3 and so key 77.
     */
    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return 25;
            case 1:
                return 116;
            case 2:
                return 60;
            case 3:
                return 77;
            case 4:
            default:
                return 93;
        }
    }

}
