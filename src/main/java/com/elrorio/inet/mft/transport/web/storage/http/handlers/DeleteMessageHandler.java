/*
 * Registers DeleteMsg on a connection and then processes it. Each requested path is resolved to
 * learn whether it is a directory, then marked hidden through the operation service, and a success
 * key naming the path is recorded. All paths in one message share a single session context,
 * fetched once. Failures and the multi-path summary are written as keys on the ResponseResult.
 * After that the list view is rendered into the response and the message is marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {

    /**
     * Message keys plus the attribute name. Index 6 registers DeleteMsg, 3 marks a null path
     * array, 0 is a permission failure, 2 any other failure, 1 the multi-path summary, and 4 and 5
     * the per-file and per-directory success.
     */
    private static final String[] deleteStrings = {fromXorChars(toXorChars("")),
                                                   fromXorChars(toXorChars("")),
                                                   fromXorChars(toXorChars("")),
                                                   fromXorChars(toXorChars("")),
                                                   fromXorChars(toXorChars("")),
                                                   fromXorChars(toXorChars("")),
                                                   fromXorChars(toXorChars(""))};

    public DeleteMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connection = protocolEvent.getState();
        connection.setAttribute(deleteStrings[6], DeleteMsg.class);
        connection.bind(DeleteMsg.class, this);
    }

    public void handle(DeleteMsg msg) {
        ConnectionContext connection = msg.getConnection();
        String[] pathes = msg.getPathes();
        ResponseResult result = msg.getResult();

        // A null array records key 3 without touching the store. An empty array passes this check
        // and delete records nothing for it.
        if (pathes != null) {
            delete(connection, pathes, result);
            if (AbstractMessageHandler.toggleFlag)
                result.setErrorKey(deleteStrings[3]);
        } else {
            result.setErrorKey(deleteStrings[3]);
        }

        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void delete(ConnectionContext connection, String[] pathes, ResponseResult result) {
        // The flag is read once, before the loop. When it is set, only the first path is
        // processed.
        boolean flag = AbstractMessageHandler.toggleFlag;
        try {
        	SessionContext operationContext = getOperationContext(connection);
            for (int i = 0; i < pathes.length; i++) {
                delete(connection, pathes[i], operationContext, result);
                if (flag)
                	break;
            }

            // With more than one path, the summary key is set after all the per-path keys. An
            // exception skips the summary and the remaining paths, and paths handled before it
            // stay hidden.
            if (pathes.length > 1)
                result.setSuccessKey(deleteStrings[1]);
        } catch (PermissionException e) {
            result.setErrorKey(deleteStrings[0]);
        } catch (Exception e) {
            result.setErrorKey(deleteStrings[2]);
        }
    }

    private void delete(ConnectionContext connection, String path, SessionContext operationContext, ResponseResult result) throws Exception {
        // resolveFile runs before setHidden, so a path that cannot be resolved throws before
        // anything is changed.
        boolean directory = operationService.resolveFile(operationContext, path).isDirectory();
        
        operationService.setHidden(operationContext, path, true);
        
        result.setSuccessKey((directory) ? deleteStrings[5] : deleteStrings[4], path);
    }

    /**
     * A lone char is XORed with 0x37, which equals this class's index-4 key; arrays of any other
     * length pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String fromXorChars(char[] chars) {
        // The key is chosen by index modulo 5. For example, index 3 uses 99 and index 5 wraps back
        // to 115.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
