package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * SSH_MSG_SERVICE_REQUEST message.
 */
public final class SshMsgServiceRequest extends SshMsg {
    private final byte[] serviceName;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * Creates a new SSH_MSG_SERVICE_REQUEST messages.
     * @param context values of default settings for the generated messages
     * @param serviceName the name of service requested
     */
    public SshMsgServiceRequest(ConnectionContext context, byte[] serviceName) {
        super(context);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Creates a new SSH_MSG_SERVICE_REQUEST messages.
     * @param context values of default settings for the generated messages
     * @param serviceName the name of service requested
     */
    public SshMsgServiceRequest(ConnectionContext context,
                                String serviceName) {
        this(context,
             StringTools.encode(serviceName,
                                strings[3]));
    }

    /**
     * Returns the service name in binary form.
     * @return the service name
     */
    public byte[] getServiceName() {
        return serviceName;
    }

    /**
     * Returns the service name in string form.
     * @return the service name
     */
    public String getServiceNameString() {
        return StringTools.decode(serviceName,
                                  strings[3]);
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        return strings[1] + id + strings[0] + getServiceNameString();
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    /** Handler interface for SSH_MSG_SERVICE_REQUEST messages */
    public static interface Handler extends EventHandler {

        /**
         * Invoked when a SSH_MSG_SERVICE_REQUEST message is received.
         * @param message the message that triggered the event
         */
        public void handle(SshMsgServiceRequest message);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 89);

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 42
                    : ((i % 5) == 2
                    ? 104
                    : ((i % 5) == 0
                    ? 81
                    : ((i % 5) == 1
                    ? 25
                    : 89)));
        }

        return new String(chars).intern();
    }
}
