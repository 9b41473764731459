/*
 * Builds a user-authentication request whose method is always the class constant METHOD, so
 * callers supply only the user name and the service. The static block sets encoding, METHOD_STRING
 * and METHOD in that order when the class loads. The String constructor encodes its arguments with
 * the same encoding.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.StringTools;

/**
 * SSH_MSG_USERAUTH_REQUEST message using the METHOD authentication method.
 */
public final class SshMsgUserauthRequestNone extends SshMsgUserauthRequest {
    public static final String METHOD_STRING;
    public static final byte[] METHOD;

    private static final String encoding;


    /**
     * Passes the shared static METHOD array to the base class, so every instance refers to the
     * same array.
     */
    public SshMsgUserauthRequestNone(ConnectionContext context, byte[] username, byte[] service) {
        super(context,
              username,
              service,
              METHOD);
    }

    public SshMsgUserauthRequestNone(ConnectionContext context, String username, String service) {
        this(context,
             StringTools.encode(username,
                                encoding),
             StringTools.encode(service,
                                encoding));
    }

    static {
        // Assigned first because METHOD is encoded with it a few lines below.
        encoding = xorDecode(toChars(""));

        METHOD_STRING = xorDecode(toChars(""));

        METHOD = StringTools.encode(METHOD_STRING,
                                    encoding);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();

        // A one-character input gets an extra XOR with 10 before xorDecode applies 80 at index 0.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 10);

        return chars;
    }

    /**
     * XORs each char with a key chosen by i % 5, so index 2 uses 94. The result is interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            chars[i] ^= (i % 5) == 3
                    ? 8
                    : ((i % 5) == 2
                    ? 94
                    : ((i % 5) == 0
                    ? 80
                    : ((i % 5) == 1
                    ? 58
                    : 10)));
        }

        return new String(chars).intern();
    }
}
