/*
 * Handles a rename request for a connection. handle(ProtocolEvent) registers this handler for
 * RenameMsg on the connection state; handle(RenameMsg) later runs the request. validate and rename
 * both write to the same ResponseResult, so a failed check skips the store call. The listing view
 * is rendered whether the rename succeeds or fails.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.util.StringTools;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg.Handler {

    /**
     * Keys by position: 0 is the invalid-argument error, 1 the success key, 2 the generic failure,
     * 3 the file-I/O failure and 4 the connection attribute name.
     */
    private static final String[] messages = {
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
    };

    public RenameMessageHandler(VirtualFileStore operationService) {
        super(operationService);
    }

    @Override
    public void handle(ProtocolEvent e) {
        ConnectionContext state = e.getState();
        state.setAttribute(messages[4], RenameMsg.class);
        state.bind(RenameMsg.class, this);
    }

    @Override
    public void handle(RenameMsg message) {
        RequestContext reqCtx = message.getRequestContext();
        ResponseResult result = message.getResult();

        // validate only sets an error key; the rename runs only if the result still reports
        // success afterwards.
        validate(message, result);
        if (result.isSuccess()) {
            rename(message.getSource(), message.getTarget(), reqCtx, result);
        }

        // Rendered on every path, so the user gets the listing together with whichever success or
        // error key was recorded.
        createListView(message).render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    private void validate(RenameMsg message, ResponseResult result) {
        if (!StringTools.isValidString(message.getSource()) || !StringTools.isValidString(message.getTarget()))
            result.setErrorKey(messages[0]);
    }

    /**
     * The success key receives source and target as arguments for the message. A
     * VirtualFileIOException is caught before the general Exception so file-store failures get key
     * 3 while any other failure gets key 2.
     */
    private void rename(String source, String target, RequestContext reqCtx, ResponseResult result) {
        try {
            SessionContext sessionContext = getOperationContext(reqCtx.getSession());
            operationService.rename(sessionContext, source, target);
            result.setSuccessKey(messages[1], source, target);
        } catch (VirtualFileIOException e) {
            result.setErrorKey(messages[3]);
        } catch (Exception e) {
            result.setErrorKey(messages[2]);
        }
    }

    /**
     * Turns the string into a char array, and XORs the character with a fixed key only when the
     * input is exactly one character long; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length==1) {
            chars[0]^=79;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * returns the interned result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i<len; i++) {
            chars[i]^=(i%5==0)?113:(i%5==1)?101:(i%5==2)?119:(i%5==3)?86:79;
        }

        return new String(chars).intern();
    }
}
