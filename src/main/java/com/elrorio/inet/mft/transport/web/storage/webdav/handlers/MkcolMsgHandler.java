/*
 * Creates a directory in the virtual file store for a MkcolMsg. The request path and its parent
 * path are both resolved in the session context. A new directory is made only when the parent path
 * is non-null and is a directory and the target does not exist yet, which returns 201. An existing
 * target gets 405 with an allow header built from its permitted methods, and an unusable parent
 * gets 409. A store I/O failure gives 403, any other throwable gives 500, and the message is
 * marked handled in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileStore;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg.Handler {

    /**
     * Attribute name under which MkcolMsg is recorded during registration.
     */
    private static final String attributeName = decodeString(xorChars(""));
    /**
     * Name of the header that lists the allowed methods on a 405 reply.
     */
    private static final String ALLOW_HEADER = decodeString(xorChars(""));

    public MkcolMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext state = protocolEvent.getState();
        state.setAttribute(attributeName, MkcolMsg.class);
        state.bind(MkcolMsg.class, this);
    }

    public void handle(MkcolMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String path = getRelativePath(request);
            // A null parent path leads to 409 below.
            String parentPath = getParentPath(path);
            ConnectionContext ctx = msg.getConnectionContext();
            SessionContext context = getOperationContext(msg.getConnectionContext());
            VirtualFile resource = operationService.resolveFile(context, path);
            VirtualFile parent = operationService.resolveFile(context, parentPath);
            // Intermediate directories are never created. Example: for a/b/c where a/b is not a
            // directory, the reply is 409 and nothing is made.
            if (parentPath != null && parent.isDirectory()) {
                if (resource.exists()) {
                    // The header is set before sendError so that it goes out with the 405.
                    response.addHeader(ALLOW_HEADER, getAllowedMethods(resource));
                    sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED);

                } else {
                    // Creates the directory at the resolved file's path, not the raw request path.
                    operationService.createDirectory(context, resource.getPath());
                    response.setStatus(HttpServletResponse.SC_CREATED);
                }
            } else {
                sendError(response, HttpServletResponse.SC_CONFLICT);
            }
        } catch (VirtualFileIOException e) {
            // VirtualFileIOException from resolving or creating ends up here as 403.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable e) {
            // Any other throwable, Errors included, gives 500.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs after success and after every error reply.
            msg.setHandled();
        }
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] xorChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is altered, by XOR with 44.
            chars[0] = (char) (chars[0] ^ 44);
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
        // Example: i = 0 and i = 5 both give key 126, and i = 4 gives 44.
        switch (i % 5) {
            case 0:
                return 126;
            case 1:
                return 90;
            case 2:
                return 30;
            case 3:
                return 62;
            case 4:
            default:
                return 44;
        }
    }

}
