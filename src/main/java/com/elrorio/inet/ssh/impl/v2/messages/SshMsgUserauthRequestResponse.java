/*
 * Carries one non-null block of raw response bytes as an SSH2 message in the user-authentication
 * flow. getParametersString renders the message id and a hex dump of the data. accept dispatches
 * the message to the nested Handler interface, so whoever handles this event must implement it.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * SSH2 user authentication response message carrying raw data.
 */
public final class SshMsgUserauthRequestResponse extends SshMsg {
    private final byte[] data;

    /**
     * Constructs a {@link SshMsgUserauthRequestResponse} object.
     * @param data a {@code byte} array that specifies the response data.
     */
    public SshMsgUserauthRequestResponse(ConnectionContext context, byte[] data) {
        super(context);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // Only the first adjustSize(data.length) bytes go into the hex dump, starting at offset 0.
        return strings[0] + id + strings[1] + new HexFormat().format(data, 0, adjustSize(data.length));
    }

    /**
     * Casts without checking, so a handler that does not implement Handler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 22;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ keyAt(i));
        }
        return new String(chars).intern();
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0: return 22;
            case 1: return 110;
            case 2: return 26;
            case 3: return 12;
            default: return 22;
        }
    }

public static interface Handler extends EventHandler {


    public void handle(SshMsgUserauthRequestResponse message);
}

    /**
     * Its position below the methods is safe, because the static helpers need no fields and
     * strings is read only when the message is printed.
     */
    private static final String[] strings={ xorDecode(toChars("")
    ), xorDecode(toChars("")
    ), xorDecode(toChars("")
    )};
}
