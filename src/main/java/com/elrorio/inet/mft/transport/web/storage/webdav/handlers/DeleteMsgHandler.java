/*
 * Handles a DeleteMsg by marking the target hidden in the virtual file store rather than removing
 * it. The request's relative path is resolved against the session context taken from the
 * connection context. An existing file gets setHidden(true) and 204, and a missing one gets 404. A
 * store I/O failure gives 403, and any other throwable gives 500. The message is marked handled in
 * every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Attribute name under which DeleteMsg is recorded on the connection context during
     * registration.
     */
    private static final String attributeName = decodeString(xorChars(""));

    public DeleteMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext state = protocolEvent.getState();
        state.setAttribute(attributeName, DeleteMsg.class);
        state.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relPath = getRelativePath(request);
            SessionContext context = getOperationContext(msg.getConnectionContext());
            VirtualFile resource = operationService.resolveFile(context, relPath);
            // resolveFile can return a file that does not exist, so existence decides between
            // hiding and 404.
            if (resource.exists()) {
                // Passes the path of the resolved file, not relPath itself, so the store hides
                // exactly what it resolved.
                operationService.setHidden(context, resource.getPath(), true);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (VirtualFileIOException e) {
            // VirtualFileIOException from either resolveFile or setHidden ends up here as 403.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            // Catching Throwable also turns Errors and runtime exceptions into 500 instead of
            // letting them leave the handler.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs after success and after either error reply alike.
            msg.setHandled();
        }
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String raw) {
        char[] chars = raw.toCharArray();
        // Only a one-character input is altered, by XOR with 78, before the per-position key is
        // applied.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 78);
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
     * Example: i = 3 gives 3 % 5 = 3 and so key 118; i = 8 gives the same.
     */
    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return 104;
            case 1:
                return 35;
            case 2:
                return 19;
            case 3:
                return 118;
            case 4:
            default:
                return 78;
        }
    }

}
