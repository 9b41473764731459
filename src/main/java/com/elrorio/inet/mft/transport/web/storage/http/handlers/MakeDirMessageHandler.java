/*
 * Creates a directory for a MakeDirMsg. handle(ProtocolEvent) binds the handler to the connection.
 * handle(MakeDirMsg) validates the path and, only if the ResponseResult then reports success,
 * creates the directory under a session context taken from the request context's session. The
 * outcome is stored as a key on the result, and the list view is rendered in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.StringTools;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg.Handler {

    /**
     * Index 4 registers MakeDirMsg, 3 marks an invalid path, 2 is the success key carrying the
     * path, and 0 and 1 are the failure keys.
     */
    private static final String[] makeDirStrings = {fromXorChars(toXorChars("")),
                                                fromXorChars(toXorChars("")),
                                                fromXorChars(toXorChars("")),
                                                fromXorChars(toXorChars("")),
                                                fromXorChars(toXorChars(""))};

    public MakeDirMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connection = protocolEvent.getState();
        connection.setAttribute(makeDirStrings[4], MakeDirMsg.class);
        connection.bind(MakeDirMsg.class, this);
    }

    public void handle(MakeDirMsg msg) {
        RequestContext context = msg.getRequestContext();
        ResponseResult result = msg.getResult();

        validate(msg, result);
        // Creation runs only when isSuccess reports true after validation.
        if (result.isSuccess())
            makeDirectory(msg.getPath(), context, result);
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void validate(MakeDirMsg msg, ResponseResult result) {
        if (!StringTools.isValidString(msg.getPath()))
            result.setErrorKey(makeDirStrings[3]);
    }

    private void makeDirectory(String path, RequestContext context, ResponseResult result) {
        try {
        	// Unlike the other handlers, this one takes its session context from the request
        	// context's session, not from the message's connection.
        	SessionContext operationContext = getOperationContext(context.getSession());
            operationService.createDirectory(operationContext, path);
            result.setSuccessKey(makeDirStrings[2], path);
        } catch (VirtualFileIOException e) {
            result.setErrorKey(makeDirStrings[0]);
        } catch (Exception e) {
            result.setErrorKey(makeDirStrings[1]);
        }
    }

    /**
     * A lone char is XORed with 0x61, this class's index-4 key; other lengths are returned as they
     * are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String fromXorChars(char[] chars) {
        // The key is chosen by index modulo 5. For example, index 2 uses 14 and index 10 wraps
        // back to 83.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
