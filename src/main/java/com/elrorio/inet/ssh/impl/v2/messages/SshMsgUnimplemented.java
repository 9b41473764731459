package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_UNIMPLEMENTED message.
 */
public final class SshMsgUnimplemented extends SshMsg {
    private final long messageNo;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * Creates a new SSH_MSG_UNIMPLEMENTED message.
     * @param context values of default settings for the generated messages
     * @param messageNo the message id of the not implemented message
     */
    public SshMsgUnimplemented(ConnectionContext context, long messageNo) {
        super(context);
        this.messageNo = messageNo;
    }

    /**
     * Returns the message id of the not implemented message.
     * @return the message id
     */
    public long getMessageNo() {
        return messageNo;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id + strings[2] + messageNo;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    /** Handler interface for SSH_MSG_UNIMPLEMENTED messages */
    public static interface Handler extends EventHandler {

        /**
         * Invoked when a SSH_MSG_UNIMPLEMENTED is received.
         * @param message the message that triggered the event.
         */
        public void handle(SshMsgUnimplemented message);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 10);

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 122
                    : ((i % 5) == 2
                    ? 27
                    : ((i % 5) == 0
                    ? 35
                    : ((i % 5) == 1
                    ? 40
                    : 10)));
        }

        return new String(chars).intern();
    }
}
