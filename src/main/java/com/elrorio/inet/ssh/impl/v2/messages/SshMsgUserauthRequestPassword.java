/*
 * Represents an SSH2 user-authentication request for the password method, holding the current
 * password and an optional new one as byte arrays. The String constructor encodes each text
 * through StringTools with strings[0] and delegates to the byte constructor, which passes user,
 * service and METHOD to SshMsgUserauthRequest. The String getters decode with that same strings[0]
 * argument.
 */
package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Implements SSH2 'SSH_MSG_USERAUTH_REQUEST' protocol message with password method.
 */
public final class SshMsgUserauthRequestPassword extends SshMsgUserauthRequest {

    public final static String METHOD_STRING= xorDecode(toChars(""));

    /**
     * Must stay above METHOD: static fields initialize top to bottom, and METHOD reads strings[0],
     * so swapping them would throw NullPointerException while the class loads.
     */
    private static final String[] strings={ xorDecode(toChars("")), xorDecode(toChars("")), xorDecode(toChars(""))};

    public final static byte[] METHOD= StringTools.encode(METHOD_STRING, strings[0]);

    private final byte[] password;
    private final byte[] newPassword;

    /**
     * Constructs a {@link SshMsgUserauthRequestPassword} object.
     * @param userName a {@code byte} array that specfies user name.
     * @param service a {@code byte} array that specifies service name.
     */
    public SshMsgUserauthRequestPassword(ConnectionContext context, byte[] userName, byte[] service, byte[] password, byte[] newPassword) {
        super(context, userName, service, METHOD);
        Assert.notNull(password);
        this.password = password;
        // May be null; the String constructor passes null through, and both new-password getters
        // then return null.
        this.newPassword = newPassword;
    }

    public SshMsgUserauthRequestPassword(ConnectionContext context, String userName, String service, String password, String newPassword) {
        this(context, StringTools.encode(userName, strings[0]), StringTools.encode(service, strings[0]), StringTools.encode(password, strings[0]), newPassword != null ? StringTools.encode(newPassword, strings[0]) : null);
    }

    public byte[] getPassword() {
        return password;
    }

    public String getPasswordString() {
        return StringTools.decode(password, strings[0]);
    }

    public byte[] getNewPassword() {
        return newPassword;
    }

    public String getNewPasswordString() {
        return newPassword != null ? StringTools.decode(newPassword, strings[0]) : null;
    }

    @Override
    public String getParametersString() {
        // Appends strings[1], and strings[2] only when a new password is set; the bytes of neither
        // password are appended.
        return super.getParametersString() + strings[1] + (newPassword != null ? strings[2] : "");
    }

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 120;
        }
        return chars;
    }

    /**
     * XORs each char in place with keyAt(i) and interns the result; toChars has already XORed a
     * single char with 120, so a one-char input's index 0 gets 120 and keyAt(0)=111.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] = (char) (chars[i] ^ keyAt(i));
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions: index 7 gives 7 % 5 = 2, so 69.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0: return 111;
            case 1: return 72;
            case 2: return 69;
            case 3: return 118;
            default: return 120;
        }
    }

}
