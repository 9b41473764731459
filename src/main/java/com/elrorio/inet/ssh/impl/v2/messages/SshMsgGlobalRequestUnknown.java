/*
 * Holds a global request whose name has no dedicated message type. It keeps the request-specific
 * bytes as an opaque array beside the name and want-reply flag kept by SshMsgGlobalRequest. accept
 * passes the message to a handler by casting it to the nested Handler. getParametersString adds a
 * label and a hex dump of part of the data to the parent's text.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SshMsgGlobalRequestUnknown extends SshMsgGlobalRequest {
    private final byte[] data;

    public SshMsgGlobalRequestUnknown(ConnectionContext context, byte[] name, boolean wantReply, byte[] data) {
        super(context, name, wantReply);
        Assert.notNull(data);
        // The caller's array is kept by reference, and getData returns that same array.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getParametersString() {
        // Only the first adjustSize(data.length) bytes are dumped, and the label follows the
        // parent's text directly.
        return super.getParametersString() + strings + new HexFormat().format(data, 0, adjustSize(data.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SshMsgGlobalRequestUnknown msg);
    }

    /**
     * Built once at class load, before any instance exists, by passing the literal through prepare
     * and then decode.
     */
    private static final String strings = decode(prepare(""));

    private static char[] prepare(String string) {
        char[] array = string.toCharArray();

        // A one-character array is XORed here with 107 and then again by decode, which uses 5 for
        // index 0.
        if (array.length == 1) {
            array[0] = (char)(array[0] ^ 107);
        }

        return array;
    }

    // XOR-decodes an obfuscated string constant.
    private static String decode(char[] array) {
        for(int index = 0; index < array.length; ++index) {
            char ch = array[index];
            byte value;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and is XORed with 77.
            switch(index % 5) {
                case 0:
                    value = 5;
                    break;
                case 1:
                    value = 6;
                    break;
                case 2:
                    value = 77;
                    break;
                case 3:
                    value = 17;
                    break;
                default:
                    value = 107;
            }

            ch = (char)(ch ^ value);
            array[index] = ch;
        }

        return (new String(array)).intern();
    }
}
