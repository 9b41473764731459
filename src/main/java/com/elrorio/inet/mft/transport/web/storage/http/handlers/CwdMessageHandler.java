/*
 * Handles two message types for a connection. When a protocol event arrives, handle(ProtocolEvent)
 * stores attribute keys that point at CwdMsg and CdupMsg and binds both to this instance, so later
 * messages of either class reach handle(CwdMsg). That method checks the path and then asks the
 * inherited operationService to remove the directory at that path under the connection's session
 * context. Outcomes are recorded as error keys on the message's ResponseResult. Whatever the
 * outcome, it then renders the inherited list view into the response and marks the message
 * handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CdupMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.InvalidDirectoryException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg.Handler {

    /**
     * Error keys passed to ResponseResult.setErrorKey. Like every string constant in these
     * handlers, each is produced at class load by running a literal through toXorChars and then
     * fromXorChars.
     */
    private static final String ERROR_EMPTY_DIR = fromXorChars(toXorChars(""));
    private static final String ERROR_ACCESS_DENIED = fromXorChars(toXorChars(""));
    private static final String ERROR_IO = fromXorChars(toXorChars(""));
    /**
     * Attribute names used for registration: index 1 is stored with CwdMsg and index 0 with
     * CdupMsg.
     */
    private static final String[] cwdStrings = {fromXorChars(toXorChars("")),
                                                fromXorChars(toXorChars(""))};

    public CwdMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connection = protocolEvent.getState();
        connection.setAttribute(cwdStrings[1], CwdMsg.class);
        connection.bind(CwdMsg.class, this);
        connection.setAttribute(cwdStrings[0], CdupMsg.class);
        connection.bind(CdupMsg.class, this);
    }

    public void handle(CwdMsg msg) {
        ConnectionContext connection = msg.getConnection();
        String path = msg.getPath();
        ResponseResult result = msg.getResult();

        // An invalid path skips the store call entirely and only records the empty-directory key.
        if (StringTools.isValidString(path)) {
            changeDirectory(connection, path, result);
            if (AbstractMessageHandler.toggleFlag)
                result.setErrorKey(ERROR_EMPTY_DIR);
        } else
            result.setErrorKey(ERROR_EMPTY_DIR);

        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void changeDirectory(ConnectionContext connection, String path, ResponseResult result) {
        try {
            SessionContext operationContext = getOperationContext(connection);
            operationService.removeDirectory(operationContext, path);
        } catch (VirtualFileIOException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    private void checkOperationPermission(VirtualFileSystem activeDirectory, VirtualFile file) throws InvalidDirectoryException {
        // Permission check is currently disabled.
    }

    /**
     * Changes only a one-character array, XORing its single char with 0x23, which equals the key
     * fromXorChars uses at indexes 4, 9, 14 and so on. Longer or empty arrays come back unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String fromXorChars(char[] chars) {
        // Each char is XORed in place with a key picked by its index modulo 5. For example, index
        // 7 gives 7 % 5 = 2 and so key 92.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled String instance for this content.
        return new String(chars).intern();
    }
}
