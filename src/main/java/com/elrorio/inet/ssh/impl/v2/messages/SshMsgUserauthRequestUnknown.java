package com.elrorio.inet.ssh.impl.v2.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

/**
 * Implements SSH2 'SSH_MSG_USERAUTH_REQUEST' protocol message with an unknown method.
 */
public final class SshMsgUserauthRequestUnknown extends SshMsgUserauthRequest {

    private final byte[] data;

    /**
     * Constructs a {@link SshMsgUserauthRequestUnknown} object.
     * @param userName a {@code byte} array that specfies user name.
     * @param service a {@code byte} array that specifies service name.
     */
    public SshMsgUserauthRequestUnknown(ConnectionContext context, byte[] userName, byte[] service, byte[] method, byte[] data) {
        super(context, userName, service, method);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getParametersString() {
        return super.getParametersString() + prefix + new HexFormat().format(data, 0, adjustSize(data.length));
    }

    private static final String prefix= xorDecode(toChars(""));

    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 122;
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
            case 0: return 119;
            case 1: return 113;
            case 2: return 97;
            case 3: return 71;
            default: return 122;
        }
    }

}
