package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Base class for SSH_MSG_USERAUTH_REQUEST messages.
 */
public abstract class SshMsgUserauthRequest extends SshMsg {
    private final byte[] username;
    private final byte[] service;
    private final byte[] method;

    private static final String[] strings = new String[] { xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")),  xorDecode(toChars("")) };


    /**
     * Creates a new SSH_MSG_USERAUTH_REQUEST.
     * @param context values of default settings for the generated messages
     * @param username the user name to use for access
     * @param service the service to start after authentication
     * @param method the authentication method to use
     */
    protected SshMsgUserauthRequest(ConnectionContext context, byte[] username, byte[] service, byte[] method) {
        super(context);
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(method);
        this.method = method;
    }

    /**
     * Returns the user name to use for access.
     * @return the user name to use for access
     */
    public byte[] getUsername() {
        return username;
    }

    /**
     * Returns the user name to use for access.
     * @return the user name to use for access
     */
    public String getUsernameString() {
        return StringTools.decode(username,
                                  strings[5]);
    }

    /**
     * Returns the service to start after authentication.
     * @return the service to start after authentication
     */
    public byte[] getService() {
        return service;
    }

    /**
     * Returns the service to start after authentication.
     * @return the service to start after authentication
     */
    public String getServiceString() {
        return StringTools.decode(service,
                                  strings[5]);
    }

    /**
     * Returns the authentication method to use.
     * @return the authentication method to use
     */
    public byte[] getMethod() {
        return method;
    }

    /**
     * Returns the authentication method to use.
     * @return the authentication method to use
     */
    public String getMethodString() {
        return StringTools.decode(method,
                                  strings[5]);
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[2] + id + strings[4] + getUsernameString() + strings[3] + getServiceString() + strings[1] + getMethodString();
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }


    /** Handler interface for SSH_MSG_USERAUTH_REQUEST messages */
    public static interface Handler extends EventHandler {

        /**
         * Invoked when a SSH_MSG_USERAUTH_REQUEST is received.
         * @param message the message that triggered the event
         */
        public void handle(SshMsgUserauthRequest message);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 82);

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 36
                    : ((i % 5) == 2
                    ? 4
                    : ((i % 5) == 0
                    ? 29
                    : ((i % 5) == 1
                    ? 90
                    : 82)));
        }

        return new String(chars).intern();
    }
}
