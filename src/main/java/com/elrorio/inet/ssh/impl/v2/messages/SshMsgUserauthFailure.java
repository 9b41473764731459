/*
 * Holds a user-authentication failure as one encoded name-list byte array of authentication
 * methods plus a partial-success flag. The String[] constructor packs the names with
 * SshNameList.toByteArray, and getAuthenticationsList unpacks them with SshNameList.toStringArray,
 * so the bytes are the only stored form. getName and getParametersString take their display text
 * from the static strings table, and accept passes the message to the nested Handler.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_USERAUTH_FAILURE message.
 */
public final class SshMsgUserauthFailure extends SshMsg {
    private final byte[] authentications;
    private final boolean partialSuccess;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * Only authentications is checked for null; partialSuccess is a primitive and cannot be null.
     */
    public SshMsgUserauthFailure(ConnectionContext context,
                                 byte[] authentications,
                                 boolean partialSuccess) {
        super(context);
        Assert.notNull(authentications);
        this.authentications = authentications;
        this.partialSuccess = partialSuccess;
    }

    public SshMsgUserauthFailure(ConnectionContext context,
                                 String[] authentications,
                                 boolean partialSuccess) {
        this(context,
             SshNameList.toByteArray(authentications),
             partialSuccess);
    }

    public byte[] getAuthentications() {
        return authentications;
    }

    /**
     * Converts from the stored bytes on every call instead of keeping a String[] copy.
     */
    public String[] getAuthenticationsList() {
        return SshNameList.toStringArray(authentications);
    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        // Formats the raw bytes with SshNameList.toString instead of using getAuthenticationsList,
        // then appends the flag as true or false.
        return strings[2] + id + strings[0] + SshNameList.toString(authentications) + strings[1] + partialSuccess;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    /** Handler interface for SSH_MSG_USERAUTH_FAILURE messages */
    public static interface Handler extends EventHandler {

        /**
         * Invoked when a SSH_MSG_USERAUTH_FAILURE is received.
         * @param message the message that triggered the event
         */
        public void handle(SshMsgUserauthFailure message);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // A one-character input is XORed with 56 here, and xorDecode then XORs it again with 98 at
        // index 0.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 56);

        return chars;
    }

    /**
     * The key for each char depends on i % 5, with 98, 112, 74, 66 and 56 for remainders 0 to 4.
     * For example, index 8 has remainder 3 and uses 66. The decoded string is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 66
                    : ((i % 5) == 2
                    ? 74
                    : ((i % 5) == 0
                    ? 98
                    : ((i % 5) == 1
                    ? 112
                    : 56)));
        }

        return new String(chars).intern();
    }
}
