/*
 * Moves one or more entries into a destination. After handle(ProtocolEvent) binds MoveMsg to this
 * instance, handle(MoveMsg) checks the message with a new StorageValidator. If it passes, each
 * source is renamed to the destination concatenated with the source's name, under the connection's
 * session context. Then one of these is recorded: a success key naming the source and the resolved
 * destination, a summary key for several sources, or an error key on failure. The list view is
 * rendered either way.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MoveMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.ConnectionContext;

public class MoveMessageHandler extends AbstractMessageHandler implements MoveMsg.Handler {

    /**
     * Index 4 registers MoveMsg, 0 is the single-source success key, 1 the multi-source one, and 2
     * and 3 the failure keys.
     */
    private static final String[] moveStrings = {fromXorChars(toXorChars("")),
                                                 fromXorChars(toXorChars("")),
                                                 fromXorChars(toXorChars("")),
                                                 fromXorChars(toXorChars("")),
                                                 fromXorChars(toXorChars(""))};

    public MoveMessageHandler(VirtualFileStore fileStore) {
        super(fileStore);
    }

    public void handle(ProtocolEvent protocolEvent) {
        ConnectionContext connection = protocolEvent.getState();
        connection.setAttribute(moveStrings[4], MoveMsg.class);
        connection.bind(MoveMsg.class, this);
    }

    public void handle(MoveMsg msg) {
        // The session context is fetched only when validation passes.
        if (msg.isValid(new StorageValidator()))
            move(msg.getSources(), msg.getDestination(), getOperationContext(msg.getConnection()), msg.getResult());
        createListView(msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void move(String[] sources, String destination, SessionContext sessionContext, ResponseResult result) {
        // The flag is read once; when it is set, the loop stops after the first rename.
        boolean flag = AbstractMessageHandler.toggleFlag;
    	try {
            for (String source : sources) {
                // The target is built by concatenating the destination with
                // VirtualPathTools.getName(source). For example, destination /out/ and a name of
                // report.txt give /out/report.txt.
                String target = destination + "" + VirtualPathTools.getName(source);
                operationService.rename(sessionContext, source, target);
                if (flag)
                	break;
            }
            // Renames completed before an exception are not undone; in that case the error key is
            // set and no success key.
            successMessage(sources, destination, sessionContext, result);
        } catch (VirtualFileIOException e) {
            result.setErrorKey(moveStrings[2]);
        } catch (Exception e) {
            result.setErrorKey(moveStrings[3]);
        }
    }

    private void successMessage(String[] sources, String destination, SessionContext sessionContext, ResponseResult result) throws VirtualFileException2 {
        // For one source, the success key carries the source path and the destination. The method
        // returns there unless toggleFlag is set, in which case the summary key is also set.
        if (sources.length == 1) {
            result.setSuccessKey(moveStrings[0], sources[0], displayName(sessionContext, destination));
            if (!AbstractMessageHandler.toggleFlag)
            	return;
        }

        result.setSuccessKey(moveStrings[1], displayName(sessionContext, destination));
    }

    private String displayName(SessionContext sessionContext, String path) throws VirtualFileException2 {
        // Resolving can throw VirtualFileException2, which reaches move's catches after all
        // renames have already been applied.
        String name = operationService.resolveFile(sessionContext, path).getPath();
        return (VirtualPathTools.isRoot(name)) ? "" : name;
    }

    /**
     * A lone char is XORed with 0x1a, this class's index-4 key; other lengths are returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated string constants.
    private static String fromXorChars(char[] chars) {
        // The key is chosen by index modulo 5. For example, index 1 uses 112 and index 9 gives 4
        // and so key 26.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
