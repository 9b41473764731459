/*
 * Represents the SSH2 user-authentication success message, which carries no fields of its own. It
 * reports a fixed name and a parameter string holding only the inherited id, and dispatches itself
 * to the nested Handler interface.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.EventHandler;

/**
 * Implements SSH2 'SSH_MSG_USERAUTH_SUCCESS' protocol message.
 */
public final class SshMsgUserauthSuccess extends SshMsg {

    /**
     * Constructs a {@link SshMsgUserauthSuccess} object.
     */
    public SshMsgUserauthSuccess(ConnectionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Prints strings[1] followed by the inherited message id.
        return strings[1] + id;
    }

    /**
     * Handlers receiving this event must implement Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 84;
        }
        return chars;
    }

    /**
     * XORs index i with keyAt(i), so index 5 uses keyAt(0)=8.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ keyAt(i));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0: return 8;
            case 1: return 6;
            case 2: return 81;
            case 3: return 28;
            default: return 84;
        }
    }

public static interface Handler extends EventHandler {


    public void handle(SshMsgUserauthSuccess message);
}

    private static final String[] strings={ xorDecode(toChars("")
    ), xorDecode(toChars("")
    )};
}
