package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Unknown SSH message.
 */
public final class SshMsgUnknown extends SshMsg {
    private final byte[] data;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * Creates a new SSH unknown message.
     * @param context values of default settings for the generated messages
     * @param data the message's raw data.
     */
    public SshMsgUnknown(ConnectionContext context, byte[] data) {
        super(context);
        this.data = data;
    }

    /**
     * Returns the message type.
     * @return the message type
     */
    public int getType() {
        return data[0] & 0xff;
    }

    /**
     * Returns the message's raw data.
     * @return the raw message data.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return Integer.toString(getType());
    }

    @Override
    public String getParametersString() {
        return strings[1] + id + strings[0] + (data.length > 1 ? HexFormat.formatData(data, 1, adjustSize(data.length - 1)) : "");
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    /** Handler interface for unknown SSH messages */
    public static interface Handler extends EventHandler {

        /**
         * Invoked when a unknown SSH messages is received.
         * @param message the message that triggered the event.
         */
        public void handle(SshMsgUnknown message);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 105);

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 62
                    : ((i % 5) == 2
                    ? 39
                    : ((i % 5) == 0
                    ? 14
                    : ((i % 5) == 1
                    ? 114
                    : 105)));
        }

        return new String(chars).intern();
    }
}
