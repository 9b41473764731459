/*
 * Sub-assembler for the session kind of channel open, registered in SshMsgChannelOpenAssembler
 * under the type string from getType. A session open carries nothing after the common header.
 * Storing therefore writes no bytes, and restoring builds an SshMsgChannelOpenSession from the
 * header values alone. Its type string and assertion message come from static helpers run at class
 * load.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgChannelOpenSessionAssembler implements SshMsgChannelOpenSubAssembler {

    // Variables ---------------------------------------------------------------

    private static final String[] strings;

    static {
        strings = new String[] {
            decode(toChars("")),
            decode(toChars(""))
        };
    }

    // Implementation ---------------------------------------------------------------

    public String getType() {
        return strings[0];
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshMsgChannelOpenSession.class };
    }

    public void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException {
        // Only checks that msg's class is exactly SshMsgChannelOpenSession, so a subclass fails.
        // Nothing is written, because the outer assembler has already written the header.
        Assert.areEqual(msg.getClass(), SshMsgChannelOpenSession.class, strings[1]);
    }

    public SshMsg restoreMessage(ConnectionContext context, long senderChannel, long initialWindowSize, long maxPacketSize, InputStream optionalData) throws IOException {
        // optionalData is not read, so any bytes after the header stay in the stream.
        return new SshMsgChannelOpenSession(context, senderChannel, initialWindowSize, maxPacketSize);
    }

    /**
     * A one-character input is XORed with 65. Other lengths pass through as they are.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 65);
        return chars;
    }

    /**
     * Keys 111, 58, 82, 101 and 65 cycle by index modulo 5. For example, index 4 gives 4 % 5 = 4,
     * so key 65. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int count = 0, length = chars.length; count < length; ++count) {
            switch (count % 5) {
            case 0:
                chars[count] = (char) (chars[count] ^ 111);
                break;
            case 1:
                chars[count] = (char) (chars[count] ^ 58);
                break;
            case 2:
                chars[count] = (char) (chars[count] ^ 82);
                break;
            case 3:
                chars[count] = (char) (chars[count] ^ 101);
                break;
            default:
                chars[count] = (char) (chars[count] ^ 65);
            }
        }

        return new String(chars).intern();
    }

}
